package com.talbevel.inshare.http.request;

/**
 * Request body joining the album that invite_code belongs to.
 */
public class JoinAlbumWithCodeRequest extends BaseRequest {
	/**
	 * The only key sent; left out while null.
	 */
	private String invite_code;

	public void setInvite_code(String invite_code) {
		this.invite_code = invite_code;
	}

}

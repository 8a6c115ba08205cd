/*
 * Stand-in for the InShare server (part of the stub server in this package): the in-memory records
 * it keeps (accounts, albums, photos, comments, notices, messages).
 */
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Model {
	private Model() {
	}

	static final class Account {
		int id;
		String account = "", password, nickname = "", avatar = "", address = "";
		int gender = 1, openshake = 1, openvoice = 1;
		/** current sign: the socket login must carry this token */
		String token = "", time = "", hash = "";
		int newNotice, newMsg;
		final Set<Integer> friends = new LinkedHashSet<Integer>();
		/** friend id -> alias this account gave */
		final Map<Integer, String> aliases = new HashMap<Integer, String>();
		/** ids of accounts this one has asked to be friends with */
		final Set<Integer> requested = new LinkedHashSet<Integer>();
		final Set<Integer> collected = new LinkedHashSet<Integer>();
		final List<Map<String, Object>> weiboBind = new ArrayList<Map<String, Object>>();
	}

	static final class Album {
		int id, owner, status, locationStatus = 1, inviteCodeStatus = 1, shootStatus, views;
		String title = "", location = "", inviteCode = "", shootBegin = "", shootEnd = "", created = "", cover = "";
		double lat, lng;
		long updated;
		/** user id -> 1 member, 0 asked to join */
		final Map<Integer, Integer> members = new LinkedHashMap<Integer, Integer>();
		final Map<Integer, String> joinTime = new HashMap<Integer, String>();
		/** invited user id -> id of the one who invited */
		final Map<Integer, Integer> invites = new LinkedHashMap<Integer, Integer>();
		final Set<Integer> collectors = new LinkedHashSet<Integer>();
		/** user id -> photo sequence number seen last (album messages opened) */
		final Map<Integer, Long> lastSeen = new HashMap<Integer, Long>();
		/** oldest first; each entry is one AlbumMsgResponseData object */
		final List<Map<String, Object>> msgs = new ArrayList<Map<String, Object>>();
		/** user id -> same-image hint JSON */
		final Map<Integer, String> sameImage = new HashMap<Integer, String>();
		/** user id -> photos uploaded in the batch not yet announced */
		final Map<Integer, List<Photo>> batch = new HashMap<Integer, List<Photo>>();

		boolean isMember(int uid) {
			Integer s = members.get(uid);
			return s != null && s == 1;
		}
	}

	static final class Photo {
		int id, album, user, status, protector;
		long seq;
		String file = "", description = "", created = "", shootTime = "";
		double lat, lng;
		final Set<Integer> collectors = new LinkedHashSet<Integer>();
		final List<Comment> comments = new ArrayList<Comment>();
	}

	static final class Comment {
		int id, user, replyUser;
		String content = "", replyNickname = "", created = "";
	}

	static final class Notice {
		int id, user;
		String action = "", created = "";
		final Map<String, Object> json = new LinkedHashMap<String, Object>();
	}

	static final class Message {
		int to, from;
		String content = "", image = "", created = "";
	}
}

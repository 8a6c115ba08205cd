// Stand-in for db4o's com.db4o.config.Configuration: the app only passes the default configuration on.
package com.db4o.config;

public class Configuration {
}

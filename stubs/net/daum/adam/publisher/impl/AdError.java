// Stand-in for the Ad@m SDK (net.daum.adam.publisher): why a load failed.
package net.daum.adam.publisher.impl;

public enum AdError {
    NO_CLIENT_ID
}

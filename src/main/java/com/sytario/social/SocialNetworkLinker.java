package com.sytario.social;

/**
 * Links a user to a social network account. Only a parameter type of SocialNetworksHost here.
 */
public interface SocialNetworkLinker {
}

/*
 * A concrete list class so a JSON array of favourites can be parsed by class.
 */
package com.sytario.api.models;

import java.util.ArrayList;

public class TvVideoFromGroupList extends ArrayList<TvVideoFromGroup> {
}

/*
 * A concrete class for a JSON comment array, usable where a Class is required.
 */
package com.sytario.api.models;

import java.util.ArrayList;

public class TvCommentList extends ArrayList<TvComment> {
}

/*
 * The chat screen's field for in-chat search; the search itself goes through the repository, and
 * nothing is called on this.
 */
package search;

public class SearchHelper {
}

/*
 * Fills a placeholder (such as "%s") left in a text with a value.
 */
package app.text

class PlaceholderFormatter(private val placeholder: String) {

    fun format(text: String?, value: String): String? = text?.replace(placeholder, value)
}

/*
 * Missing from the first commit: TextMessageViewHolder and EnterUsernameActivity build one (lazily)
 * and call nothing on it.
 */
package payment

class PaymentHelper

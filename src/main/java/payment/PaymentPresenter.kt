/*
 * Missing from the first commit: built over a PaymentHelper by TextMessageViewHolder and
 * EnterUsernameActivity, which call nothing on it.
 */
package payment

class PaymentPresenter(val helper: PaymentHelper)

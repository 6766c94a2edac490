package utils

import android.app.Activity
import app.status.CallsManager
import io.reactivex.disposables.CompositeDisposable
import payment.PaymentPresenter

/**
 * Missing from the first commit: what the setup screen keeps of its own set-up (the screen, the
 * calls' store, the payment presenter and the screen's subscriptions); it calls nothing on it.
 */
class SetupHelper(
    val activity: Activity,
    val callStore: CallsManager,
    val presenter: PaymentPresenter,
    val disposables: CompositeDisposable
)

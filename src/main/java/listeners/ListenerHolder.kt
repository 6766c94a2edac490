/*
 * A contact-card row whose button taps go to the ContactActionListener set here.
 */
package listeners

interface ListenerHolder {
    var contactListener: ContactActionListener?
}

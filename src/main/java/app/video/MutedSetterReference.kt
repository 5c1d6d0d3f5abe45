/*
 * Function object that forwards a Boolean to the renderer's setMuted.
 */
package app.video

internal class MutedSetterReference(private val receiver: VpaidAdRenderer) : (Boolean) -> Unit {

    override fun invoke(p1: Boolean) {
        receiver.setMuted(p1)
    }

}

package app.viewability

import android.view.View
import com.iab.omid.library.addapptr.adsession.FriendlyObstructionPurpose

class ObstructionInfo {
    /**
     * Purpose may be null; the view is required, and both are fixed once constructed.
     */
    val friendlyObstructionPurpose: FriendlyObstructionPurpose?
    val view: View

    /**
     * Constructor for an obstruction.
     *
     * @param view    View that is creating obstruction.
     * @param purpose Friendly Obstruction purpose.
     */
    constructor(view: View, purpose: FriendlyObstructionPurpose?) {
        this.view = view
        friendlyObstructionPurpose = purpose
    }
}

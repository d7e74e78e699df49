// Stand-in for androidx.databinding:viewbinding, which no registry serves.
package androidx.viewbinding

import android.view.View

interface ViewBinding {
    val root: View
}

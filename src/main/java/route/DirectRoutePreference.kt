/*
 * Finds .acl route files in a context's no-backup directory; for example, "bypass-lan" gives
 * bypass-lan.acl.
 */
package route

import android.content.Context
import core.AppContainer
import java.io.File

object DirectRoutePreference {
    /** The route rule file of that name, in device storage unless another context is given. */
    fun getFile(name: String, context: Context = AppContainer.deviceStorage) = File(context.noBackupFilesDir, "$name.acl")
}

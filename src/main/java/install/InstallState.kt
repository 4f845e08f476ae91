/*
 * The states of the install flow; Error carries a string resource for its message, by default the
 * key-extraction failure text.
 */
package install

import com.elrorel.miband.R

sealed class InstallState
{
    object Loading : InstallState()
    object Installed : InstallState()
    object KeyExtracted : InstallState()
    object Success : InstallState()
    class Error(val messageRes: Int = R.string.key_extract_failed) : InstallState()
}

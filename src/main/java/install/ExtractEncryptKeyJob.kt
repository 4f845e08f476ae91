/*
 * Reads a text file given by URI, pulls an encryptKey= value out of its comma-separated fields,
 * saves it to private shared preferences, and reports KeyExtracted or Error through the view
 * model's state flow.
 */
package install

import android.content.Context
import android.net.Uri
import com.elrorel.miband.MiBandApp
import java.io.InputStream
import kotlinx.coroutines.flow.MutableStateFlow

class ExtractEncryptKeyJob(private val viewModel: InstallViewModel, private val uri: Uri)
{
    suspend fun extractEncryptKey()
    {
        val context = viewModel.getApplication<MiBandApp>()
        val state: MutableStateFlow<InstallState?> = viewModel.mutableState
        try
        {
            val contentResolver = context.contentResolver
            var encryptKey: String? = null

            val inputStream: InputStream = contentResolver.openInputStream(uri)
                ?: throw Exception("Failed to read file content")

            // Each line is split on commas, and the first field that starts with encryptKey= and
            // does not end in null is used. A later matching line overwrites an earlier one, so
            // the last match wins; for example, "id=3, encryptKey=abc" yields abc, while an empty
            // value is dropped.
            inputStream.bufferedReader().use { reader ->
                reader.lineSequence().forEach { line ->
                    line.split(",")
                        .firstOrNull { value ->
                            value.trim().startsWith("encryptKey=")
                                && !value.trim().endsWith("null")
                        }
                        ?.trim()
                        ?.let { value ->
                            value.substringAfter("encryptKey=", value)
                                .takeIf(String::isNotEmpty)
                        }
                        ?.let { encryptKey = it }
                }
            }

            if (!encryptKey.isNullOrEmpty())
            {
                context.getSharedPreferences("com.elrorel.miband.encryption", Context.MODE_PRIVATE)
                    .edit()
                    .putString("encryption_key", encryptKey)
                    .apply()
                state.value = InstallState.KeyExtracted
            }
            else
                state.value = InstallState.Error()
        }
        catch (e: Exception)
        {
            // Any failure, including a URI that cannot be opened, ends in the same generic Error
            // state.
            state.value = InstallState.Error()
        }
    }
}

/*
 * Outcome of an update check: new version info, an error message, or no update.
 */
package nz.co.jalravia.windsurfer

sealed class UpdateCheckResult
{
    data class UpdateAvailable(val versionInfo: VersionInfo) : UpdateCheckResult()
    data class Error(val message: String) : UpdateCheckResult()
    object NoUpdate : UpdateCheckResult()
}

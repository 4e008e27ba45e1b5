package nz.co.jalravia.windsurfer

// Download progress is ignored.
internal object DownloadProgressCallback : (Int) -> Unit
{
    // Progress values are accepted and dropped, so a download reports nothing while it runs.
    override fun invoke(progress: Int)
    {

    }
}

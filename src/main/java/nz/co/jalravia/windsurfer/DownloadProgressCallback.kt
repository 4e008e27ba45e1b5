package nz.co.jalravia.windsurfer

import kotlin.jvm.internal.Lambda

// Download progress is ignored.
internal object DownloadProgressCallback : Lambda<Unit>(1), (Int) -> Unit
{
    // Progress values are accepted and dropped, so a download reports nothing while it runs.
    override fun invoke(p1: Int)
    {

    }
}

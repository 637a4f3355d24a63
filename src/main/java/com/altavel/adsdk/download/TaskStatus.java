/*
 * Lifecycle states of a download. INVALID is also what DownloadQueue lookups return for an
 * untracked request.
 */
package com.altavel.adsdk.download;

enum TaskStatus {
    INVALID,
    PENDING,
    RUNNING,
    SUCCESSFUL,
    FAILURE
}

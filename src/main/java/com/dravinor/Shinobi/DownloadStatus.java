/*
 * Lists the states of a download, ending in complete, error, canceled or settings changed.
 */
package com.dravinor.Shinobi;

enum DownloadStatus
{
    NotConnected,
    Connecting,
    Connected,
    Downloading,
    Complete,
    Error,
    Canceled,
    SettingsChanged
}

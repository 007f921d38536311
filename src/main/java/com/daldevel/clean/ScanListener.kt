/*
 * Main-thread callbacks of a scan: one per matched file, then the grouped map.
 */
package com.daldevel.clean

/**
 * 扫描回调，都在主线程：每个文件一次onFileScanned，最后onScanFinished给出按名称分组的结果
 */
interface ScanListener {
    fun onFileScanned(fileInfo: FileInfo)

    fun onScanFinished(map: HashMap<String, ArrayList<FileInfo>>)
}

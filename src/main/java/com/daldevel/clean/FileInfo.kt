package com.daldevel.clean

/**
 * 扫描到的文件，isSelect 默认选中
 */
class FileInfo(val path: String, val size: Long, var isSelect: Boolean = true)

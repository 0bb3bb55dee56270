/* Stand-in for the code-scanner library's modes; the camera they would steer is a device. */
package com.budiyev.android.codescanner

enum class AutoFocusMode { SAFE }

enum class ScanMode { SINGLE }

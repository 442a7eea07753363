// Stand-in for the network component host (NCHS) contract: the result codes of its calls.
package com.cisco.android.nchs.aidl;

public enum NCHSReturnCode {
    RESULT_OPERATION_COMPLETED,
    RESULT_OPERATION_FAILED,
    RESULT_OPERATION_ERROR,
    RESULT_OPERATION_TIMED_OUT,
    RESULT_PRECONDITIONS_NOT_MET,
    RESULT_OPERATION_ACCESS_APP_DATA
}

// Stand-in for the QQ SDK's UiError (com.tencent.tauth): an error message.
package com.tencent.tauth;

public class UiError {

    public String errorMessage;
}

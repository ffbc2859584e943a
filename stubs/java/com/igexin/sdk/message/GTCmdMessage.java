// Stand-in for the Getui SDK's GTCmdMessage (com.igexin.sdk.message): a command receipt (never produced by the stand-in).
package com.igexin.sdk.message;

public class GTCmdMessage {
}

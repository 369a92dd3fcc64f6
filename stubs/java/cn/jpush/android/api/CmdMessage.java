// Stand-in for JPush: CmdMessage, the result of a push-service command (the stand-in issues none).
package cn.jpush.android.api;

public class CmdMessage {
}

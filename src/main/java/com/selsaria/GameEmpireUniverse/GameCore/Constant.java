/*
 * Holds shared values: the log tag, the title shown on the exit dialog and on notifications, and
 * the message codes that GameEmpireUniverse's handler dispatches on; some codes are sent to native
 * code as text keys.
 */
package com.selsaria.GameEmpireUniverse.GameCore;

public class Constant {

    /**
     * If you want to output more information
     * Please modify the _GameDebugMode to true
     */
    public final static boolean     _GameDebugMode = true;
    public final static String      _GameLogTag = "GameEmpireUniversTag";
    public final static String      appChannel_GameName = "星际帝国";
    
    public final static int appMsgHandle_ExitGame   = 999;
    public final static int appMsgHandle_CloseGame   = 666;
    public final static int appMsgHandle_BackgroundRun   = 777;
    public final static int appMsgHandle_Download   = 1010;
    public final static int appMsgHandle_InputView   = 990001;
    public final static int appMsgHandle_CloseAnySDK   = 2020;
}

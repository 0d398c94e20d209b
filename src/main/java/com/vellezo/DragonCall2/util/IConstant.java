/*
 * Holds the platform and game ids that DragonCall2 passes to the platform settings.
 */
package com.vellezo.DragonCall2.util;

public class IConstant {
	/**
     * 平台ID
     */
    public final static String platfromId = "35i";                 
    /**
     * 游戏ID
     */
    public final static String gameId = "8";    
}

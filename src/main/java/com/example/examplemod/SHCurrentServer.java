/*
 * Keeps a server in a static field for getserverseed, which needs currentserver set first.
 */
package com.example.examplemod;

import net.minecraft.server.MinecraftServer;

public class SHCurrentServer {


    public static MinecraftServer currentserver;

    public static long getserverseed(){
        return currentserver.m_129910_().m_246337_().m_245499_();
    }
}

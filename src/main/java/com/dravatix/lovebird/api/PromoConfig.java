package com.dravatix.lovebird.api;

/**
 * The server's ad settings ("adSettings" in the welcome settings). The client keeps them with the
 * settings and reads no field of them.
 */
public class PromoConfig {
}

package com.drateno.util.common;

/**
 * The same log as com.drateno.util.log.Logger, under the name the managers and banners import.
 */
public class Logger extends com.drateno.util.log.Logger {
}

package io.vallarel.runtime.internal;

/**
 * The server's manager of the application data, on which the external database APIs are built.
 * The server holds its content; the connectors only pass it on.
 */
public class DataManager {}

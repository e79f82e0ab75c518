package io.vallarel.runtime.internal.plugins;

/** A plug-in that the server loads from the registry contributions and initialises. */
public abstract class Plugin {

  /** @return the readable name of the plug-in */
  public abstract String getName();

  /** Initialises the plug-in once it is loaded. */
  public void initialize() {}
}

package com.ixdaro.tech.numalib.internal.platform;

/** The hardware that the process runs on. */
public interface IPlatform {

  /** The platform of this process. */
  IPlatform CURRENT_PLATFORM = () -> Runtime.getRuntime().availableProcessors();

  /** @return the number of processors available to the process */
  int getProcessorCount();
}

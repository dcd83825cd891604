/*
 * Set through setSimulationEventCallback; receives each string event as a topic and value.
 */
package com.lormerex.eon.embedding;

/**
 * Simulation event callback.
 */
public abstract class SimulationEventCallback
{
    public abstract void onStringEventFromSimulation(String topic, String value);
}

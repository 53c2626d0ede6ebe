package com.lorvelix.engine;

/** The payload an item state carries for the engine (ItemState.payload); it holds nothing yet. */
public class EngineItem {
}

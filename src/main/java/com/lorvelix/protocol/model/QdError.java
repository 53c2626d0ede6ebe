package com.lorvelix.protocol.model;

/** An error the app reports to its listeners (e.g. a forced update). */
public class QdError {
}

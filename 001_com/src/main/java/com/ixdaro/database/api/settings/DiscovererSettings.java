package com.ixdaro.database.api.settings;

import jakarta.annotation.Nullable;

import lombok.Builder;

/**
 * Settings of the discovery of external tables.
 *
 * @param autoVectorizationDelimiter the delimiter between a base name and an index in the names of
 *     the columns to gather into one array field (for instance {@code _} for {@code price_0},
 *     {@code price_1}), or null to keep every column as its own field
 */
@Builder
public record DiscovererSettings(@Nullable String autoVectorizationDelimiter) {}

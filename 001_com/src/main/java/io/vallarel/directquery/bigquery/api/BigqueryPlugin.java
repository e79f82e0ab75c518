package io.vallarel.directquery.bigquery.api;

import io.vallarel.directquery.bigquery.private_.BigqueryDatabaseApi;
import io.vallarel.runtime.api.directquery.impl.ExternalDatabaseApiFactoryRegistry;
import io.vallarel.runtime.private_.directquery.plugin.DirectQueryPlugin;
import io.vallarel.runtime.private_.plugins.CorePluginRegistry;

/**
 * Singleton class used to register the DirectQuery BigQuery plugin.
 */
public class BigqueryPlugin extends DirectQueryPlugin {

	/**
	 * Returned by getName.
	 */
	private static final String NAME = "DirectQuery BigQuery";

	/**
	 * The unique instance of the {@link BigqueryPlugin}.
	 */
	public static final BigqueryPlugin INSTANCE = new BigqueryPlugin();

	/**
	 * Private, so INSTANCE is the only instance this class creates.
	 */
	private BigqueryPlugin() {
		// Prevent direct instantiation.
	}

	/**
	 * Register the Bigquery database API to the registry in the Vallarel Server plugin registry.
	 */
	public static void init() {
		// The factory is added only when the key is absent, so repeated init calls keep an
		// existing BIGQUERY factory. The plugin itself is registered on every call.
		if (!ExternalDatabaseApiFactoryRegistry.containsKey(BigqueryDatabaseApi.BIGQUERY_KEY)) {
			ExternalDatabaseApiFactoryRegistry.registerApiFactory(BigqueryDatabaseApi.BIGQUERY_KEY, BigqueryDatabaseApi::new);
		}
		CorePluginRegistry.register(INSTANCE);
	}

	@Override
	public String getName() {
		return NAME;
	}
}

// Stand-in for the MiPlatform server library's dataset list
// (com.tobesoft.platform.data.DatasetList; proprietary, served by no registry), written from its
// callers (raltevan.bridge.miplatform.util.*): the datasets of a request or a response, by id, in
// the order added.
package com.tobesoft.platform.data;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class DatasetList {

	private final Map<String, Dataset> datasets = new LinkedHashMap<String, Dataset>();

	/** the dataset of id, null when absent */
	public Dataset getDataset(String id) {
		return datasets.get(id);
	}

	/** adds dataset under id (its id becomes id); an earlier one of that id is replaced */
	public void addDataset(String id, Dataset dataset) {
		dataset.id = id;
		datasets.put(id, dataset);
	}

	/** adds dataset under its own id (as read from a request, "" for a new one) */
	public void addDataset(Dataset dataset) {
		datasets.put(dataset.id, dataset);
	}

	Collection<Dataset> all() {
		return datasets.values();
	}
}

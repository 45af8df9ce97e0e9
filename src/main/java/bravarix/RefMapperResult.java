package bravarix;

/**
 * What a load of the log graph gives: the graph, the plain and the merged ref mapping summaries,
 * the ref mapping used and the head.
 */
public class RefMapperResult {
	/**
	 * All fields are set once and never change; nothing here checks them for null.
	 */
	private final RefMapper graph;
	private final MappingSummary log;
	/**
	 * The merged summary is kept apart from the plain one in log.
	 */
	private final MappingSummary mergedLog;
	private final RefMapping mapping;
	private final HeadSource head;

	public RefMapperResult(RefMapper graph, MappingSummary log, MappingSummary mergedLog, RefMapping mapping, HeadSource head) {
		this.graph = graph;
		this.log = log;
		this.mergedLog = mergedLog;
		this.mapping = mapping;
		this.head = head;
	}

	public RefMapper getGraph() {
		return graph;
	}

	public MappingSummary getLog() {
		return log;
	}

	public MappingSummary getMergedLog() {
		return mergedLog;
	}

	public RefMapping getMapping() {
		return mapping;
	}

	public HeadSource getHead() {
		return head;
	}
}

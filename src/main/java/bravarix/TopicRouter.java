/*
 * Routes published topics to subscribed listeners, treating dot-separated topics as a hierarchy.
 * publish widens the topic set with every subscribed ancestor or descendant. It then calls each
 * listener subscribed to any topic in that set once, in subscription order, and passes all of them
 * the same set.
 */
package bravarix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class TopicRouter {
	
	private final List<TopicListener> subscribers = new ArrayList<>();
	/**
	 * Each key is also in subscribers; that list fixes the notification order.
	 */
	private final Map<TopicListener, Set<String>> topics = new HashMap<>();
	
	/**
	 * Repeated calls add topics to the existing set without adding the listener again.
	 */
	public void subscribe(@NotNull final TopicListener subscriber, @NotNull final String... topics) {
		Set<String> subscribed = this.topics.get(subscriber);
		if (subscribed == null) {
			subscribed = new HashSet<>();
			this.topics.put(subscriber, subscribed);
			subscribers.add(subscriber);
		}
		subscribed.addAll(Arrays.asList(topics));
	}
	
	public void unsubscribe(@NotNull final TopicListener subscriber) {
		// Unsubscribing a listener that was never subscribed fails this assertion.
		Assertions.assertTrue(subscribers.contains(subscriber));
		subscribers.remove(subscriber);
		topics.remove(subscriber);
	}
	
	public void publish(@NotNull final String topic, @NotNull final String... auxiliaryTopics) {
		final Set<String> publishedTopics = new HashSet<>();
		collectRelated(topic, publishedTopics);
		for (final String item: auxiliaryTopics) {
			collectRelated(item, publishedTopics);
		}
		// Every listener gets the same set instance.
		for (final TopicListener listener: listenersFor(publishedTopics)) {
			listener.event(publishedTopics);
		}
	}
	
	// adds the topic and every subscribed topic that is its parent or child
	private void collectRelated(final String topic, final Set<String> result) {
		result.add(topic);
		for (final Set<String> subscribed: topics.values()) {
			for (final String item: subscribed) {
				if (isChildOf(topic, item)) {
					result.add(item);
					continue;
				}
				if (isChildOf(item, topic)) {
					result.add(item);
				}
			}
		}
	}
	
	private boolean isChildOf(final String parent, final String child) {
		final int parentLength = parent.length();
		// The child must be longer than the parent and have a dot right after it: "a.b" is a child
		// of "a", but "a" is not a child of itself.
		if (child.length() <= parentLength) return false;
		// This rejects "ab" as a child of "a", since the character at index 1 is 'b'.
		if (child.charAt(parentLength) != '.') return false;
		return child.startsWith(parent);
	}
	
	/**
	 * The break makes each subscriber appear at most once, however many of its topics match.
	 */
	private Collection<TopicListener> listenersFor(final Set<String> topics) {
		final Collection<TopicListener> result = new ArrayList<>(subscribers.size());
		for (final TopicListener subscriber: subscribers) {
			for (final String item: this.topics.get(subscriber)) {
				if (topics.contains(item)) {
					result.add(subscriber);
					break;
				}
			}
		}
		return result;
	}
}

package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class TopicRouterTest {
  /** A topic reaches subscribers of its parents and children, each once with the whole topic set. */
  @Test
  void publishReachesRelatedTopicsOnce() {
    final TopicRouter router = new TopicRouter();
    final List<String> calls = new ArrayList<>();
    router.subscribe(topics -> calls.add("parent " + topics.size()), "model");
    router.subscribe(topics -> calls.add("child " + topics.containsAll(Set.of("model.data", "model.data.changed"))),
        "model.data.changed", "model.data");
    router.subscribe(topics -> calls.add("other"), "modelx", "blame");
    // "modelx" only shares a prefix, not a dot-separated parent, so "other" is not called; the
    // child subscriber matches two topics but runs once, and the parent's set holds three topics.
    router.publish("model.data");
    assertEquals(List.of("parent 3", "child true"), calls);
  }
}

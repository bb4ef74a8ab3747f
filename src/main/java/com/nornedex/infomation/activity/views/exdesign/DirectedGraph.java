/*
 * Keeps a directed graph in which each node maps to a list of nodes it points to, and orders the
 * nodes so that each comes after every node reachable from it. Nodes must be added with addNode
 * before addEdge can link them. Edge lists come from a small pool and go back to it in clear.
 * getSortedResult runs a depth-first visit from each node, uses the visiting set to detect cycles,
 * and returns one shared list that the next call overwrites.
 */
package com.nornedex.infomation.activity.views.exdesign;

import android.support.annotation.NonNull;
import android.support.v4.util.Pools;
import android.support.v4.util.SimpleArrayMap;

import java.util.ArrayList;
import java.util.HashSet;

final class DirectedGraph<T> {
    /**
     * Holds up to 10 spare lists: clear releases lists into it and addEdge reuses them.
     */
    private final Pools.Pool<ArrayList<T>> listPool = new Pools.SimplePool<>(10);
    private final SimpleArrayMap<T, ArrayList<T>> graph = new SimpleArrayMap<>();
    private final ArrayList<T> sortedResult = new ArrayList<>();
    private final HashSet<T> visiting = new HashSet<>();

    void addNode(T node) {
        // Adding a node that is already present keeps its existing edge list rather than resetting
        // it to null.
        if (!graph.containsKey(node))
            graph.put(node, null);
    }

    boolean hasNode(T node) {
        return graph.containsKey(node);
    }

    void addEdge(T node, T incomingEdge) {
        if (!graph.containsKey(node) || !graph.containsKey(incomingEdge)) {
            throw new IllegalArgumentException("All nodes must be present in the graph before"
                    + " being added as an edge");
        }

        ArrayList<T> edges = graph.get(node);
        if (edges == null) {
            edges = obtainList();
            graph.put(node, edges);
        }

        edges.add(incomingEdge);
    }

    /**
     * Returns true as soon as any node's list contains the given node.
     */
    boolean hasEdgeTo(T node) {
        int size = graph.size();
        for (int i = 0; i < size; i++) {
            ArrayList<T> edges = graph.valueAt(i);
            if (edges != null && edges.contains(node))
                return true;
        }
        return false;
    }

    void clear() {
        for (int i = 0, size = graph.size(); i < size; i++) {
            ArrayList<T> edge = graph.valueAt(i);
            if (edge != null)
                recycleList(edge);
        }
        graph.clear();
    }

    @NonNull
    ArrayList<T> getSortedResult() {
        // Both collections are reused fields, so a list returned by an earlier call is emptied and
        // refilled here.
        sortedResult.clear();
        visiting.clear();

        // Start a DFS from each node in the graph
        for (int i = 0, size = graph.size(); i < size; i++)
            visit(graph.keyAt(i), sortedResult, visiting);

        return sortedResult;
    }

    private void visit(final T node,
            final ArrayList<T> sortedResult,
            final HashSet<T> visiting) {
        // Example: after addEdge(A, B), visiting A first recurses into B and adds it, then adds A,
        // giving [B, A]. A node already in the result is skipped, so a node reached through
        // several lists appears once.
        if (!sortedResult.contains(node)) {
            if (visiting.contains(node))
                throw new RuntimeException("This graph contains cyclic dependencies");

            // A node found again while it is still in visiting lies on a cycle. Removing it
            // afterward lets other paths reach it without a false cycle report.
            visiting.add(node);

            ArrayList<T> edges = graph.get(node);

            if (edges != null)
                for (int i = 0, size = edges.size(); i < size; i++)
                    visit(edges.get(i), sortedResult, visiting);

            visiting.remove(node);
            sortedResult.add(node);
        }
    }

    private ArrayList<T> obtainList() {
        ArrayList<T> list = listPool.acquire();
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    private void recycleList(ArrayList<T> list) {
        list.clear();
        listPool.release(list);
    }
}

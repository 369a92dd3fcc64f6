// Stand-in for Fragmentation me.yokeyword.fragmentation.ISupportFragment: what the load/show/start calls take.
package me.yokeyword.fragmentation;

public interface ISupportFragment {
}

// Stand-in for the uni-app host: the container that holds a component.
package io.dcloud.feature.uniapp.ui.component;

public abstract class AbsVContainer {
}

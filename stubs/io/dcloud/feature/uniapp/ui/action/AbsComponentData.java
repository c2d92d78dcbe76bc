// Stand-in for the uni-app host: a component's data from the page.
package io.dcloud.feature.uniapp.ui.action;

public abstract class AbsComponentData {
}

package com.rendanix.dautomallsellcontract;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric 의 기본 ShadowTabHost 와 ShadowTabSpec 은 탭 표시 뷰를 만들지 않는다. 이 빈 그림자들이 그 자리를 차지해
 * 실제 TabHost 가 돌게 한다 (Pop_Share 가 탭 제목 뷰를 읽음).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /**
     * This is registered next to RealTabHost; with no methods of its own, the real TabSpec code
     * runs.
     */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}

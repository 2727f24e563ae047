package com.lorlator.adapters.virtualclassroom.dto;

/**
 * {@link ScheduledSession} 의 package-private 생성자를 구분하기 위한 파라미터 타입.
 */
class ConstructorMarker {
}

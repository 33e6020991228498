/*
 * Holds one concurrency rule's settings: a name, a size limit, the services it covers, an enabled
 * flag, and lists of duration and cycle models. Its accessors are package-private, so only classes
 * in this package can set or read them. The list setters replace the list object itself, and
 * toString prints every field.
 */
package raltevan.service.control.concurrency;

import java.util.ArrayList;
import java.util.List;

/**
 * 동시성 컨트롤 rule 하나의 설정값을 담는다 (/devon/framework/concurrency/rule).
 */
class LRuleModel {

    private String name;

    /**
     * The number of requests the rule lets run at once; 0 or less denies every request.
     */
    private int size;

    /**
     * Starts empty and is replaced wholesale by setServices. getServices returns this same list,
     * so changes made through it affect the rule.
     */
    private List<String> services = new ArrayList<String>();

    private boolean enabled;

    private List<LDurationModel> durationModels = new ArrayList<LDurationModel>();

    private List<LCycleModel> cycleModels = new ArrayList<LCycleModel>();

    void setName(String name) {
        this.name = name;
    }

    int getSize() {
        return size;
    }

    /**
     * Unboxes the argument, so a null Integer throws NullPointerException instead of leaving size
     * at 0.
     */
    void setSize(Integer size) {
        this.size = size.intValue();
    }

    List<String> getServices() {
        return services;
    }

    void setServices(List<String> services) {
        this.services = services;
    }

    boolean isEnabled() {
        return enabled;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    List<LDurationModel> getDurationModels() {
        return durationModels;
    }

    void setDurationModels(List<LDurationModel> durationModels) {
        this.durationModels = durationModels;
    }

    List<LCycleModel> getCycleModels() {
        return cycleModels;
    }

    void setCycleModels(List<LCycleModel> cycleModels) {
        this.cycleModels = cycleModels;
    }

    @Override
    public String toString() {
        StringBuffer strbuf = new StringBuffer();
        strbuf.append(name).append(" size=").append(size).append(" services=").append(services)
                .append(" enabled=").append(enabled).append(" duration=").append(durationModels)
                .append(" cycle=").append(cycleModels);
        return strbuf.toString();
    }
}

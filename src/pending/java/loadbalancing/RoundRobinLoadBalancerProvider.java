/*
 * Registers gRPC's round-robin load balancing under the policy name round_robin, always available,
 * at priority 5.
 */
package loadbalancing;

import io.grpc.LoadBalancerProvider;

public final class RoundRobinLoadBalancerProvider extends LoadBalancerProvider {

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public int getPriority() {
        return 5;
    }

    @Override
    public String getPolicyName() {
        return "round_robin";
    }

}

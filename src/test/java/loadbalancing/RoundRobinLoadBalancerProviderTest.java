package loadbalancing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import io.grpc.Attributes;
import io.grpc.ConnectivityState;
import io.grpc.ConnectivityStateInfo;
import io.grpc.EquivalentAddressGroup;
import io.grpc.LoadBalancer;
import io.grpc.LoadBalancerRegistry;
import io.grpc.ManagedChannel;

import org.junit.Test;

public class RoundRobinLoadBalancerProviderTest {

    /** A subchannel that only records its listener. */
    static final class FakeSubchannel extends LoadBalancer.Subchannel {
        final LoadBalancer.CreateSubchannelArgs args;
        LoadBalancer.SubchannelStateListener listener;

        FakeSubchannel(LoadBalancer.CreateSubchannelArgs args) {
            this.args = args;
        }

        @Override public void start(LoadBalancer.SubchannelStateListener listener) { this.listener = listener; }
        @Override public void shutdown() { }
        @Override public void requestConnection() { }
        @Override public List<EquivalentAddressGroup> getAllAddresses() { return args.getAddresses(); }
        @Override public Attributes getAttributes() { return args.getAttributes(); }
    }

    static final class FakeHelper extends LoadBalancer.Helper {
        final List<FakeSubchannel> subchannels = new ArrayList<>();
        LoadBalancer.SubchannelPicker picker;
        ConnectivityState state;

        @Override public LoadBalancer.Subchannel createSubchannel(LoadBalancer.CreateSubchannelArgs args) {
            FakeSubchannel subchannel = new FakeSubchannel(args);
            subchannels.add(subchannel);
            return subchannel;
        }
        @Override public void updateBalancingState(ConnectivityState state, LoadBalancer.SubchannelPicker picker) {
            this.state = state;
            this.picker = picker;
        }
        @Override public ManagedChannel createOobChannel(EquivalentAddressGroup eag, String authority) { throw new UnsupportedOperationException(); }
        @Override public String getAuthority() { return "chat.test"; }
    }

    @Test
    public void picksTheReadyBackendsInTurn() {
        LoadBalancerRegistry registry = new LoadBalancerRegistry();
        registry.register(new RoundRobinLoadBalancerProvider());
        FakeHelper helper = new FakeHelper();
        LoadBalancer balancer = registry.getProvider("round_robin").newLoadBalancer(helper);

        balancer.acceptResolvedAddresses(LoadBalancer.ResolvedAddresses.newBuilder()
                .setAddresses(Arrays.asList(
                        new EquivalentAddressGroup(new InetSocketAddress("127.0.0.1", 9001)),
                        new EquivalentAddressGroup(new InetSocketAddress("127.0.0.1", 9002))))
                .build());
        assertEquals(2, helper.subchannels.size());
        for (FakeSubchannel subchannel : helper.subchannels) {
            assertNotNull(subchannel.listener);
            subchannel.listener.onSubchannelState(ConnectivityStateInfo.forNonError(ConnectivityState.READY));
        }

        assertEquals(ConnectivityState.READY, helper.state);
        LoadBalancer.Subchannel first = helper.picker.pickSubchannel(null).getSubchannel();
        LoadBalancer.Subchannel second = helper.picker.pickSubchannel(null).getSubchannel();
        LoadBalancer.Subchannel third = helper.picker.pickSubchannel(null).getSubchannel();
        assertNotEquals(first, second);
        assertEquals(first, third);
        assertEquals(new HashSet<>(helper.subchannels), new HashSet<>(Arrays.asList(first, second)));
    }
}

/*
 * A ProcessorStep whose runStep only calls proceed on the controller's host; it keeps no state of
 * its own.
 */
package ad;

public final class ProcessorStepA implements ProcessorStep {
    public final FullscreenController controller;

    public ProcessorStepA(FullscreenController controller) {
        this.controller = controller;
    }

    @Override
    public final void runStep() {
        controller.host.proceed();
    }
}

package unnamed;

public final class DirectionsPanel extends ScreenBase {

    private static final String stepKey = Platform.getString(380);
    private static final String toggleKey = Platform.getString(334);
    private static final String stepFormat = Platform.getString(59);
    private static final String directionFormat = Platform.getString(459);
    private static final String instructionFormat = Platform.getString(454);
    private static final String distanceFormat = Platform.getString(410);
    private static final String lanesFormat = Platform.getString(407);
    private static final String timeFormat = Platform.getString(411);
    private static final String roadFormat = Platform.getString(408);
    private static final String roadOnlyFormat = Platform.getString(409);
    private static final String sideFormat = Platform.getString(406);
    private static final String roadNameKey = Platform.getString(53);
    private static final String timeLabelFormat = Platform.getString(66);
    private static final String fallbackKey = Platform.getString(8);
    private static final String emptyText = Platform.getString(333);
    private static final String branchSeparator = Platform.getString(337);
    private static final String middleSeparator = Platform.getString(338);
    private static final String lastSeparator = Platform.getString(458);
    private static final String arrowText = Platform.getString(335);
    private static final String entryText = Platform.getString(336);
    private static final String exitText = Platform.getString(456);
    private static final String newlineText = Platform.getString(14);
    private static final String unknownText = Platform.getString(77);
    private static final String unknownRoadText = Platform.getString(500);
    private static final String freeText = Platform.getString(463);
    private static final String startKey = Platform.getString(401);
    private static final String endKey = Platform.getString(91);
    private static final String indexFormat = Platform.getString(217);
    private static final String rowFormat = Platform.getString(48);
    private static final String afterKey = Platform.getString(6);
    private static final String completeKey = Platform.getString(179);
    private static final String routeKey = Platform.getString(227);
    private static final String etaKey = Platform.getString(453);
    private static final String ellipsisText = Platform.getLabel(1);
    private static final String durationKey = Platform.getString(79);
    private static final String summaryKey = Platform.getString(67);
    private static final String editKey = Platform.getString(195);
    private static final String indexedFormat = Platform.getString(57);
    private static final String pointFormat = Platform.getString(502);
    private static final String titleText = Platform.getString(361);
    private static final String titleLabel = new StringBuffer().append(Formatter.format('\ued3f')).append(" ").append(titleText).toString();

    private int contentHeight;
    private int lastValue;
    private boolean pendingRefresh;

    public TextItem stepsRow;
    public TextItem2 header;

    public DirectionsPanel(Listener3 listener, ViewHost controller, ViewHost controller2, RouteItem routeInfo) {
        super(listener, controller, controller2, routeInfo);
        this.contentHeight = 0;
        this.pendingRefresh = false;
    }

    public final void onClose() {}

    private static void appendLineBreak(StringBuffer buffer) {
        buffer.append("\n").append(newlineText);
    }

    // Serializes every step for the street view screen and hands it to the display.
    private boolean openStreetView() {
        if (isLastStep()) {
            Platform.flushLog();
            StringBuffer buffer = new StringBuffer();
            buffer.append("streetview_directionstep:");
            buffer.append(String.valueOf(navigator.getIndex()));
            LatLng[] cells = ((Directions) navigator).getChildren();
            int count = navigator.getSize();
            for (int i = 0; i < count; i++) {
                buffer.append('\u0003');
                RouteItem item = (RouteItem) navigator.getEntry(i);
                LatLng previousCell = null;
                LatLng nextCell = null;
                if (item.pointIndex + 1 < cells.length) {
                    nextCell = cells[item.pointIndex + 1];
                }
                if (item.pointIndex - 1 >= 0) {
                    previousCell = cells[item.pointIndex - 1];
                }
                StringBuffer prefix = new StringBuffer();
                if (!Platform.isTouchScreen()) {
                    appendStepPrefix(prefix, i);
                    appendLineBreak(prefix);
                }
                HttpJob streetViewRequest = new HttpJob(item.point, item.markerY, describeStep(item, true), prefix.toString(), previousCell, nextCell);
                streetViewRequest.appendTo(buffer);
            }
            display.pendingUrl = buffer.toString();
            return true;
        }
        return false;
    }

    private String describeStep(RouteItem step, boolean includeDetail) {
        Platform place = step.platform;
        if (place == null) {
            return "";
        }
        String text;
        if (!step.compact) {
            boolean roadMode = isMarkerMode() && Platform.getLanguage().startsWith("ja");
            if (roadMode && (step.hasSign() || step.hasRoad())) {
                Platform room = step.platform;
                StringBuffer stringBuffer = new StringBuffer();
                if (step.hasSign()) {
                    stringBuffer.append(room.getTitle());
                    if (!Strings.isBlank(room.getNote())) {
                        stringBuffer.append('\n');
                        stringBuffer.append(Strings.format(stepFormat, room.getNote()));
                    }
                    stringBuffer.append('\n');
                    String point = labelOf(room);
                    if (!Strings.isBlank(point)) {
                        stringBuffer.append(Strings.format(timeFormat, point, room.getName()));
                    } else {
                        stringBuffer.append(Strings.format(roadOnlyFormat, room.getName()));
                    }
                } else if (step.hasRoad()) {
                    String level = shortLabelOf(room);
                    if (Strings.isBlank(level)) {
                        stringBuffer.append(Strings.format(sideFormat, room.getDescription()));
                        if (room.getDistance() > 0) {
                            String duration = Distance.format(room.getDistance(), ((Directions) asMarkerOf()).units);
                            stringBuffer.append('\n');
                            stringBuffer.append(Strings.format(timeLabelFormat, duration));
                        }
                    } else {
                        stringBuffer.append(Strings.format(roadFormat, level, room.getDescription()));
                    }
                }
                text = stringBuffer.toString();
            } else {
                boolean isLeg = !includeDetail;
                Platform controller = step.platform;
                StringBuffer buffer = new StringBuffer();
                if (step.hasSign() || step.hasLane() || step.hasBranch()) {
                    if (!Strings.isBlank(controller.getName()) && step.hasSign()) {
                        buffer.append(Strings.format(instructionFormat, controller.getTitle(), controller.getName()));
                    } else {
                        buffer.append(controller.getTitle());
                    }
                    if (!Strings.isBlank(controller.getNote())) {
                        buffer.append('\n');
                        buffer.append(Strings.format(stepFormat, controller.getNote()));
                    }
                }
                switch (step.styleCode) {
                    case 1: {
                        String durationText = labelOf(controller);
                        if (!Strings.isBlank(durationText)) {
                            buffer.append('\n');
                            buffer.append(Strings.format(distanceFormat, durationText));
                        }
                        break;
                    }
                    case 2: {
                        String durationText = shortLabelOf(controller);
                        if (Strings.isBlank(durationText)) {
                            if (controller.getDistance() > 0 && isLeg) {
                                String duration = Distance.format(controller.getDistance(), ((Directions) asMarkerOf()).units);
                                buffer.append(Strings.format(timeLabelFormat, duration));
                            }
                        } else {
                            buffer.append(Strings.format(lanesFormat, durationText));
                        }
                        if (buffer.length() > 0) {
                            buffer.append('\n');
                        }
                        buffer.append(controller.getDescription());
                        break;
                    }
                    case 3:
                        buffer.append(controller.getName());
                        break;
                    case 4:
                        if (step.isFinal() && controller.getDistance() > 0 && isLeg) {
                            buffer.append(" - ");
                            buffer.append(Distance.format(controller.getDistance(), ((Directions) asMarkerOf()).units));
                        }
                        break;
                    default:
                        if (isLeg) {
                            if (!controller.hasTime()) {
                                if (controller.getDistance() > 0) {
                                    buffer.append('\n');
                                    buffer.append(Distance.format(controller.getDistance(), ((Directions) asMarkerOf()).units));
                                }
                                break;
                            }
                            buffer.append('\n');
                            buffer.append(TimeFormat.formatValue(controller.getValue()));
                        }
                        break;
                }
                text = buffer.toString();
            }
            if (step.isFinal() && !includeDetail) {
                return Strings.format(indexedFormat, new StringBuffer().append("").append(step.kind).toString(), text);
            }
        } else {
            text = Strings.format(pointFormat, place.getName());
            if (step.duration > 0) {
                return new StringBuffer().append(text).append('\n').append(TimeFormat.formatValue(step.duration)).toString();
            }
            if (step.distance > 0) {
                return new StringBuffer().append(text).append('\n').append(Distance.format(step.distance, ((Directions) asMarkerOf()).units)).toString();
            }
        }
        return text;
    }

    private void appendStepPrefix(StringBuffer buffer, int stepIndex) {
        boolean lastStep = stepIndex == navigator.getSize() - 1;
        if (stepIndex > 0) {
            String separator;
            if (lastStep) {
                if (!isPointMode()) {
                    separator = lastSeparator;
                } else {
                    separator = middleSeparator;
                }
            } else {
                separator = branchSeparator;
            }
            buffer.append(separator);
        }
        if (!lastStep) {
            if (buffer.length() > 0) {
                buffer.append("   ");
                buffer.append(arrowText);
            } else {
                String arrow;
                if (isPointMode()) {
                    arrow = entryText;
                } else {
                    arrow = exitText;
                }
                buffer.append(arrow);
            }
        }
    }

    public final boolean hasExtra() {
        if (navigator != null && stepsRow != null) {
            ScreenListener listener = (ScreenListener) navigator;
            if (!listener.getTitle().equals(stepsRow.getText()) || !titleForState().equals(header.text)) {
                stepsRow.setText(listener.getTitle());
                header.setText(this.titleForState());
            }
        }
        if (pendingRefresh) {
            pendingRefresh = false;
            return true;
        } else {
            if (navigator instanceof RouteResponse) {
                RouteResponse frame = asStepOf();
                if (frame.getFrameCount() != lastValue) {
                    return true;
                }
            }
        }
        return false;
    }

    private String titleForState() {
        if (navigator instanceof IconListRecord) {
            IconListRecord ic = asMarkerOf();
            String code = ic.hasName() ? ic.getName() + " " : freeText;
            return Strings.format(directionFormat, code, String.valueOf(((Directions) asMarkerOf()).currentStep + 1)).trim();
        } else if (navigator instanceof ResponseWriter) {
            ResponseWriter rw = (ResponseWriter) navigator;
            return rw.hasName() ? rw.getName() : unknownRoadText;
        } else {
            RouteResponse rlw = asStepOf();
            return rlw.hasName() ? rlw.getName() : unknownText;
        }
    }

    // Puts the row above a hint line about the street view key.
    private Widget wrapRow(Widget row, int width, int align) {
        GridLayout alt = GridLayout.ofSpacing(0);
        alt.addChild(row);
        if (align == 0) {
            TextItem2 sep = new TextItem2(0, 0, width, font, Platform.isTouchScreen() ? Platform.getString(465) : Platform.getString(109));
            alt.addChild(sep);
        } else {
            TextFont smallFont = StyleFactory.createBoldStyle(false);
            TextItem2 sep = new TextItem2(0, 0, width, smallFont, Platform.getString(428));
            alt.addChild(sep);
        }
        alt.setSize(width, Integer.MAX_VALUE);
        return alt;
    }

    private String rowText(RouteItem step) {
        String stepName = "";
        Platform place = step.platform;
        if (place != null) {
            StringBuffer stringBuffer = new StringBuffer();
            if (!step.isSimple()) {
                if (place.getDistance() > 0) {
                    int units = asLegOf().units;
                    String duration = Distance.format(place.getDistance(), units);
                    stringBuffer.append(Strings.format(indexFormat, place.getTitle(), duration));
                } else {
                    stringBuffer.append(place.getTitle());
                }
            } else {
                stringBuffer.append(place.getName());
            }
            stepName = stringBuffer.toString();
        }
        return stepName;
    }

    private boolean advance(boolean moveFocus) {
        int index = findStepIndex();
        if (navigator != null) {
            int size = navigator.getSize();
            if (index < 0 || index >= size) {
                return false;
            }
            if (moveFocus) {
                navigator.getEntry(index);
                if (!Platform.canOpenStreetView()) {
                    return false;
                }
            }
            logValue("m", String.valueOf(index));
            moveTo(index, true, false);
            onOpen();
            return true;
        }
        return false;
    }

    public final Slider createListView() {
        String activeFocus = KeyContext.get();
        KeyContext.set(routeKey);
        navigator.getCurrent();
        Slider menu = metrics.createSlider(buildRow(navigator.getIndex(), metrics.screenWidth, true));
        KeyContext.set(activeFocus);
        return menu;
    }

    private void moveTo(int step, boolean refreshFocus, boolean animate) {
        ScreenHost host = (ScreenHost) navigator;
        if (step >= 0 && step < navigator.getSize() && refreshFocus) {
            if (animate) {
                int oldPage = 0;
                int newPage = 0;
                int oldFocus = navigator.getIndex();
                if (oldFocus != -1) {
                    oldPage = host.getValue(oldFocus);
                    newPage = host.getValue(step);
                }
                if (oldPage != newPage) {
                    display.animatePage(host.getChildren(), oldPage, newPage, Math.abs(oldFocus - step));
                } else {
                    display.centerOn(stepAtCell(step));
                }
            } else {
                display.centerOn(stepAtCell(step));
            }
            Log.write((short) 18, "dd", String.valueOf(step));
        }
        navigator.setCount(step);
        refreshFocus();
    }

    private int maxMarkerWidth() {
        int maxWidth = 0;
        for (int i = 0; i < navigator.getSize(); i++) {
            String text = ((Directions) navigator).describe(i, metrics.markerStyle);
            int width = font.stringWidth(text);
            if (width > maxWidth) {
                maxWidth = width;
            }
        }
        return maxWidth;
    }

    public final boolean handleMenu() {
        if (!Platform.isTouchScreen()) {
            handleInput(new CharRange(35, 35, 13, false));
        } else {
            handleInput(new CharRange(56, 56, 13, false));
        }
        return true;
    }

    public final void onRelease() {
        if (navigator instanceof IconListRecord) {
            ((Directions) navigator).setHighlight(-1);
        }
        display.removeLayer((ScreenHost) navigator);
        display.setScreen((ScreenBase) null);
        navigator = null;
    }

    public final void onSecondaryChange() {
        contentHeight = maxMarkerWidth();
        focusItem = metrics.createScrollView(false, true, Platform.hasSoftKeys());
        focusGroup = (ScrollableContainer) focusItem.getContent();
        Directions path = (Directions) navigator;
        header = createTextRowWith(StyleFactory.createHeaderStyle(), titleForState(), focusGroup);
        createFontRow(Strings.format(startKey, DirectionsWizard.formatLocation(path.origin)), focusGroup);
        createFontRow(Strings.format(endKey, DirectionsWizard.formatLocation(path.destination)), focusGroup);
        ScrollableContainer focusParent = focusGroup;
        if (isMarkerMode()) {
            IconListRecord ic = asMarkerOf();
            createFontRow(ic.getSummary(), focusParent);
            RecordStream notice = ic.getNotice();
            if (notice != null && TimeFormat.isShown(notice)) {
                addImageText(Strings.format(rowFormat, TimeFormat.describe(notice)), focusParent);
            }
        } else {
            Directions leg = asLegOf();
            String distLabel = null;
            if (leg.hasDistance()) {
                String distText = Distance.format(leg.getDistance(), leg.units);
                distLabel = Strings.format(timeLabelFormat, distText);
            }
            String valueLabel = null;
            if (leg.hasDuration()) {
                String valueText = TimeFormat.formatValue(leg.getDuration());
                valueLabel = Strings.format(durationKey, valueText);
            }
            if (distLabel != null) {
                if (valueLabel != null) {
                    createFontRow(Strings.format(summaryKey, distLabel, valueLabel), focusParent);
                } else {
                    createFontRow(distLabel, focusParent);
                }
            } else if (valueLabel != null) {
                createFontRow(valueLabel, focusParent);
            }
            if (leg.hasDuration() && isPointMode()) {
                lastValue = asStepOf().getFrameCount();
                if (lastValue != -1) {
                    // the ETA is only shown for at least a minute of remaining time
                    if (lastValue >= 60) {
                        int eta = lastValue + leg.getDuration();
                        // eta is a time of day, in seconds from midnight
                        java.util.Calendar arrival = java.util.Calendar.getInstance();
                        arrival.set(java.util.Calendar.HOUR_OF_DAY, eta / 3600 % 24);
                        arrival.set(java.util.Calendar.MINUTE, eta / 60 % 60);
                        createFontRow(Strings.format(etaKey, TimeFormat.formatFull(arrival)), focusParent);
                    }
                } else {
                    createFontRow(Strings.format(etaKey, Strings.format(ellipsisText, "...")), focusParent);
                }
            }
        }
        if (isLoopLeg()) {
            TextFont titleFont = Platform.fitText(StyleFactory.createPlainStyle(true), titleLabel, 1, 1);
            String headerText = titleLabel;
            TextItem titleItem = ScreenBase.createItemWithFont(focusGroup, headerText, false, titleFont, metrics.glyphProvider);
            titleItem.bordered = true;
            int color = -5636096;
            titleItem.setColors(color, color);
            titleItem.setMaxLines(4);
        }
        if (hasToggleItem()) {
            TextItem editItem = createTextItemDefault(toggleKey, focusGroup);
            int color = -5636096;
            editItem.setColors(color, color);
            editItem.setMaxLines(4);
        }
        ScrollableContainer targetParent = focusGroup;
        int listTop = contentHeight + 8;
        for (int i = 0; i < navigator.getSize(); i++) {
            RouteItem step = (RouteItem) navigator.getEntry(i);
            if (i != 0) {
                navigator.getEntry(i - 1);
            }
            if (step.kind != 1 || !(navigator instanceof IconListRecord)) {
                createToggleBarFor(buildRow(i, computePaddedWidth(targetParent), false), targetParent);
                continue;
            }
            // the first row always shows the collapsed form of the step
            boolean originalCompact = step.compact;
            step.collapse();
            createToggleBarFor(buildRow(i, computePaddedWidth(targetParent), false), targetParent);
            if (!originalCompact) {
                step.expand();
            }
            if (!step.compact) {
                createTextItemAt(editKey, targetParent, listTop);
                createToggleBarFor(buildRow(i, computePaddedWidth(targetParent), false), targetParent);
            } else {
                createTextItemAt(stepKey, targetParent, listTop);
            }
        }
        if (path.hasAlternatives()) {
            createTextItemDefault(afterKey, focusGroup);
        }
        createTextItemDefault(completeKey, focusGroup);
        stepsRow = createTextItemDefault(((ScreenListener) navigator).getTitle(), focusGroup);
        focusGroup.scrollToBottom();
        focusGroup.focusFirstItem();
    }

    public final void onFocusLost() {
        if (navigator != null) {
            String focusedKey = viewport.getFocusedKey();
            int stepIndex = indexOfKey(focusedKey);
            if (stepIndex >= 0) {
                moveTo(stepIndex, false, false);
            } else {
                navigator.setFlag((byte) 0);
            }
        }
    }

    private LatLng stepAtCell(int cell) {
        return navigator.getEntry(cell).getGeometry();
    }

    private boolean isPointMode() {
        return navigator instanceof RouteResponse;
    }

    private RouteResponse asStepOf() {
        return (RouteResponse) navigator;
    }

    private Directions asLegOf() {
        return (Directions) navigator;
    }

    private IconListRecord asMarkerOf() {
        return (IconListRecord) navigator;
    }

    public final ItemSource getSource() {
        return navigator;
    }

    public final int itemHeight(Tagged item) {
        return metrics.getLabelHeight(item.getType());
    }

    public final int itemWidth(Tagged item) {
        return metrics.getLabelWidth(item.getType());
    }

    public final int itemOffsetX(Tagged item) {
        return itemWidth(item) / 3;
    }

    public final int itemOffsetY(Tagged item) {
        return -itemHeight(item) / 2;
    }

    public final void paintOverlay(GraphicsContext gc) {}

    public final void onShow() {}

    /** The link of the focused row: the save row goes to the favourites ("hotkey:"). */
    public final String getUrl() {
        String title = getFocusTitle();
        ScreenListener listener = (ScreenListener) navigator;
        if (listener != null && listener.getTitle().equals(title)) {
            return new StringBuffer().append("hotkey:").append(listener.typeCode()).toString();
        }
        return null;
    }

    public final Command2 getLeftSoftLabel() {
        if (Platform.isTouchScreen() && !Platform.hasSoftKeys()) {
            return isFocusReady() ? Settings.MAP : Settings.LIST;
        }
        return super.getLeftSoftLabel();
    }

    public final Command2 getMiddleSoftLabel() {
        if (navigator.getFlag() == 3) {
            return Settings.CANCEL;
        }
        return null;
    }

    /** The key help under the step's bubble. */
    public final String getLabel() {
        if (!Platform.isTouchScreen()) {
            StringBuffer buffer = new StringBuffer();
            if (navigator.getFlag() != 0) {
                if (navigator.getFlag() == 3) {
                    return null;
                }
                appendStepPrefix(buffer, navigator.getIndex());
            } else {
                buffer.append(emptyText);
            }
            appendLineBreak(buffer);
            return buffer.toString();
        }
        return null;
    }

    private boolean isMarkerMode() {
        return navigator instanceof IconListRecord;
    }

    private boolean isLastStep() {
        return ((RouteItem) navigator.getCurrent()).isHidden();
    }

    private boolean isLoopLeg() {
        return ((Directions) navigator).getRoute().hasAlternative();
    }

    // Maps the focused row back to a step, skipping header rows and the extra rows of branch steps.
    private int findStepIndex() {
        int count = getFocusIndex();
        int offset = isLoopLeg() ? 1 : 0;
        offset += hasToggleItem() ? 1 : 0;
        int remaining = count - offset;
        if (remaining < 0) {
            return -1;
        }
        int step = 0;
        while (step < navigator.getSize()) {
            RouteItem item = (RouteItem) asLegOf().getEntry(step);
            if (item.hasBranch() && item.kind == 1 && remaining > 0) {
                remaining--;
                if (!item.compact) {
                    remaining--;
                }
            }
            if (remaining <= 0) {
                break;
            }
            step++;
            remaining--;
        }
        return step;
    }

    private Widget buildRow(int step, int width, boolean wrap) {
        if (navigator instanceof IconListRecord) {
            IconListRecord record = asMarkerOf();
            RouteItem item = (RouteItem) record.getEntry(step);
            String stepNumber = asMarkerOf().describe(step, metrics.markerStyle, wrap);
            int prefixWidth = contentHeight + 1;
            GridLayout sep = new GridLayout(true, 4);
            GridLayout stack = new GridLayout(false, 4);
            TextItem2 header = new TextItem2(0, 2, prefixWidth, font, stepNumber);
            header.alignment = 2;
            sep.addChild(header);
            int contentWidth = width - 16 - prefixWidth;
            boolean hasSignLine = false;
            if (item.hasSign() && item.platform.record.has(17)) {
                String signTag = new StringBuffer().append(Formatter.format('\ued3f')).append(" ").toString();
                RecordStream sign = record.getRecord(item.platform.record.getInt(17, 0));
                hasSignLine = true;
                String combined = !sign.has(1) ? new StringBuffer().append(signTag).append(sign.getString(2)).toString() : new StringBuffer().append(signTag).append(sign.getString(1)).toString();
                TextFont signFont = Platform.fitText(StyleFactory.createPlainStyle(false), combined, 1, 1);
                TextItem2 signItem = new TextItem2(0, 1, contentWidth, signFont, combined, true);
                signItem.color = -5636096;
                stack.addChild(signItem);
            }
            int align = 2;
            TextItem2 detail = new TextItem2(0, 1, contentWidth, font, describeStep(item, false));
            if (wrap) {
                int maxLines = metrics.screenHeight / font.getHeight();
                align = alignmentMode();
                if (align != 2) {
                    maxLines--;
                }
                if (hasSignLine) {
                    maxLines--;
                }
                detail.setMaxLines(maxLines);
            }
            detail.setHeight(detail.getPreferredHeight());
            int textColor = !item.hasRoad() ? -14006936 : -7566196;
            detail.color = textColor;
            stack.addChild(detail);
            sep.addChild(stack);
            if (align != 2) {
                return wrapRow(sep, width, align);
            }
            return sep;
        } else {
            RouteItem item2 = (RouteItem) navigator.getEntry(step);
            String marker = asLegOf().describe(step, metrics.markerStyle);
            int stepContentWidth = width - 12;
            TextItem2 stepText = new TextItem2(0, 0, stepContentWidth, font, new StringBuffer().append(marker).append(" ").append(rowText(item2)).toString());
            int stepAlign = 2;
            if (wrap) {
                int availableLines = metrics.screenHeight / font.getHeight();
                stepAlign = alignmentMode();
                if (stepAlign != 2) {
                    availableLines--;
                }
                stepText.setMaxLines(availableLines);
            }
            stepText.setHeight(stepText.getPreferredHeight());
            int stepColor = -14006936;
            stepText.color = stepColor;
            if (stepAlign != 2) {
                return wrapRow(stepText, stepContentWidth, stepAlign);
            }
            return stepText;
        }
    }

    private int alignmentMode() {
        if (((Directions) navigator).supportsStreetView()) {
            if (isLastStep()) {
                return 0;
            } else {
                return 1;
            }
        } else {
            return 2;
        }
    }

    public final boolean handleCommand(CharRange appCommand) {
        if (appCommand.getChar() == '#') {
            if (navigator.getFlag() != 3) {
                logValue("l", "#");
                openList();
                int index = navigator.getIndex();
                int targetIndex = index + (isLoopLeg() ? 1 : 0) + (hasToggleItem() ? 1 : 0);
                for (int step = 0; step <= index; step++) {
                    RouteItem item = (RouteItem) asLegOf().getEntry(step);
                    if (item.hasBranch() && item.kind == 1) {
                        if (step != index || !item.compact) {
                            targetIndex++;
                            if (!item.compact) {
                                targetIndex++;
                            }
                        }
                    }
                }
                focusGroup.scrollToAndFocus(Formatter.itemAt(focusGroup, targetIndex));
                return true;
            } else {
                logValue("m", "#");
                if (!advance(false)) {
                    onOpen();
                    refreshFocus();
                    return true;
                }
                return true;
            }
        }
        if (appCommand.getChar() == '8') {
            if (navigator.getFlag() != 3) {
                return openStreetView();
            } else if (advance(true)) {
                return openStreetView();
            }
        } else if (!isFocusReady() && indexOfKey(viewport.getFocusedKey()) >= 0 && appCommand.lastCode == 7) {
            return true;
        }
        if (navigator.getFlag() != 3) {
            int command = appCommand.code;
            if (command == nextKeyCode || command == prevKeyCode) {
                int stepIndex = navigator.getIndex();
                if (canStep()) {
                    if (command == nextKeyCode) {
                        stepIndex = Math.min(stepIndex + 1, navigator.getSize() - 1);
                    } else {
                        stepIndex = Math.max(stepIndex - 1, 0);
                    }
                }
                moveTo(stepIndex, true, true);
                return true;
            }
        }
        return false;
    }

    public final void onSelect() {
        String focusedKey = getFocusTitle();
        int index = 0;
        if (toggleKey.equals(focusedKey)) {
            logValue("m", "#");
            onOpen();
            refreshFocus();
        } else if (stepKey.equals(focusedKey)) {
            int targetIndex = findStepIndex();
            asMarkerOf().expand(targetIndex);
            index = getFocusIndex();
            pendingRefresh = true;
            refreshFocus();
            focusGroup.scrollToAndFocus(Formatter.itemAt(focusGroup, index));
        } else if (editKey.equals(focusedKey)) {
            int targetIndex = findStepIndex();
            asMarkerOf().collapse(targetIndex);
            pendingRefresh = true;
            index = getFocusIndex();
            refreshFocus();
            focusGroup.scrollToAndFocus(Formatter.itemAt(focusGroup, index));
        } else if (afterKey.equals(focusedKey)) {
            logDa("av");
            display.showAlternatives((Directions) navigator);
        } else if (titleLabel.equals(focusedKey)) {
            logAl("va");
            this.display.showDetails((Directions) navigator);
        } else if (completeKey.equals(focusedKey)) {
            logDa("r");
            Directions source = (Directions) navigator;
            // the same route with origin and destination swapped
            CheckGroup range = new CheckGroup(source.destination, source.origin, source.options);
            Directions path;
            if (source instanceof IconListRecord) {
                path = new IconListRecord(range, metrics.markerStyle);
                path.timestamp = source.timestamp;
                path.level = source.level;
            } else if (!(source instanceof ResponseWriter)) {
                path = new RouteResponse(range);
            } else {
                path = new ResponseWriter(range);
            }
            this.display.setScreen((ScreenBase) null);
            navigator = null;
            this.display.showRoute(path, true);
        } else {
            advance(false);
            super.onSelect();
        }
    }

    public final void onSourceUpdated(ItemSource source) {
        if (source != navigator || display.getSelection() == null) {
            display.selection = null;
            Directions update = (Directions) source;
            if (source.getSize() != 0) {
                int index = 0;
                int mode = 1;
                boolean keepFocus = true;
                if (navigator instanceof RouteResponse) {
                    keepFocus = ((RouteResponse) navigator).isTracking();
                }
                setNavigator(source);
                if (!keepFocus) {
                    String key = viewport.getFocusedKey();
                    index = indexOfKey(key);
                }
                ScreenHost adapter = (ScreenHost) source;
                Projection focusPosition = adapter.findView(viewport);
                if (viewport.getProjection().zoomLevel >= 14) {
                    mode = 0;
                }
                if (focusPosition.differsFrom(viewport.getProjection()) || mode != 0) {
                    viewport.setProjection(focusPosition);
                }
                int pendingIndex = ((Directions) adapter).selectedIndex;
                if (pendingIndex == -1) {
                    if (index >= 0) {
                        moveTo(index, keepFocus, true);
                    }
                } else {
                    onOpen();
                    moveTo(pendingIndex, keepFocus, false);
                }
                update.selectedIndex = -1;
            }
        } else {
            refreshFocus();
        }
    }

    public final void setSource(ItemSource source) {
        navigator = source;
        if (source != null) {
            display.setScreen(this);
            refreshFocus();
            layoutArrows();
            contentHeight = maxMarkerWidth();
            TileSource[] children;
            if (isMarkerMode()) {
                IconListRecord ic = (IconListRecord) navigator;
                if (ic != null) {
                    int count = ic.getLegCount();
                    children = new TileSource[count - 1];
                    for (int step = 0; step < count - 1; step++) {
                        children[step] = new Widget(ic, Widget.styleOf(ic.getLeg(step)), step, step + 1);
                        ((Widget) children[step]).caption = Widget.captionOf(ic.getLeg(step));
                    }
                } else {
                    children = null;
                }
            } else if (!(navigator instanceof ResponseWriter)) {
                RouteResponse rl = (RouteResponse) navigator;
                children = new TileSource[1];
                children[0] = new GraphicsContext(rl);
            } else {
                ResponseWriter rw = (ResponseWriter) navigator;
                GraphicsContext gc = new GraphicsContext(rw);
                gc.style = 1;
                gc.color = -1475408113;
                children = new TileSource[1];
                children[0] = gc;
            }
            resources.setOverlays(children);
            if (((Directions) source).selectedIndex == -1) {
                openList();
            }
        }
    }

    public final void paintFocus(GraphicsContext gc) {
        Tagged item = navigator.getCurrent();
        if (item != null && navigator.getFlag() == 1 && item.getType() != 0) {
            paintFocusItem(gc, item);
        }
    }

    public static void logDa(String verb) {
        Log.write((short) 4, "da", verb);
    }

    public static void logAl(String verb) {
        Log.write((short) 4, "al", verb);
    }

    private static String labelOf(Platform place) {
        String text = TimeFormat.formatName(place.getStartTimeCode());
        if (Strings.isBlank(text) && place.hasStartTime()) {
            return Strings.format(roadNameKey, TimeFormat.formatValue(place.getStartTime()));
        }
        return text;
    }

    private static String shortLabelOf(Platform place) {
        String text = TimeFormat.formatName(place.getTimeCode());
        if (Strings.isBlank(text) && place.hasTime()) {
            return Strings.format(fallbackKey, TimeFormat.formatValue(place.getValue()));
        }
        return text;
    }

    private static void logValue(String name, String value) {
        Log.write((short) 4, "v", Log.join(new String[] {
            new StringBuffer().append("v=").append(name).toString(),
            new StringBuffer().append("s=").append(value).toString()
        }));
    }

    private void addImageText(String text, ScrollableContainer parent) {
        createFontRow(new StringBuffer().append(Formatter.format('\ued3f')).append(" ").append(text).toString(), parent);
    }

    // touch screens have no # key: the list gets a link back to the map
    private boolean hasToggleItem() {
        return Platform.isTouchScreen();
    }

    // in the bubble's own view (flag 2) the keys stay with the bubble
    private boolean canStep() {
        return navigator.getFlag() != 2;
    }

    // a step's map item has its index as its focus key
    private int indexOfKey(String key) {
        for (int i = 0; key != null && i < navigator.getSize(); i++) {
            if (key.equals(String.valueOf(i))) {
                return i;
            }
        }
        return -1;
    }

    private void openList() {
        onReturn();
        refreshFocus();
    }
}

package com.lorlator.quiz.store;

import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;
import com.lorlator.appl.advert.ChoiceItem;
import com.lorlator.appl.advert.Item2;
import com.lorlator.appl.advert.ItemDetails;
import com.lorlator.appl.advert.ItemLinker;
import com.lorlator.appl.advert.QuestionTypes;
import com.lorlator.appl.advert.ScoreFormat;
import com.lorlator.appl.advert.grading.GradingItem;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.appl.permission.PermissionManager;
import com.lorlator.core.ContentContext;
import com.lorlator.database.BooleanResultType;
import com.lorlator.database.IntParam;
import com.lorlator.database.StringParam;
import com.lorlator.db.BooleanQuery2;
import com.lorlator.hierarchy.Clock;
import com.lorlator.dao.appl.quiz.question.ConditionTypeMap;
import com.lorlator.dao.appl.quiz.question.NoteRecord;
import com.lorlator.dao.appl.quiz.question.PartRecord;
import com.lorlator.dao.appl.quiz.question.PostAction;
import com.lorlator.dao.appl.quiz.question.TaskSource;
import com.lorlator.dao.binders.ChoiceData;
import com.lorlator.dao.binders.DetailData;
import com.lorlator.dao.binders.Goal;
import com.lorlator.dao.binders.GoalItem;
import com.lorlator.dao.binders.IterationGuard;
import com.lorlator.dao.binders.NoteData;
import com.lorlator.dao.binders.Question;
import com.lorlator.dao.binders.QuestionColumn;
import com.lorlator.dao.binders.QuestionData;
import com.lorlator.dao.binders.ScoreData;
import com.lorlator.dao.binders.ValueEntry;
import com.lorlator.objects.ObjectType;
import com.lorlator.service.ServiceException2;
import com.lorlator.util.EKPDate;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.List;
import java.util.Locale;

public final class QuizItemWriter {

    private final Connection connection;
    private final ContentContext context;

    QuizItemWriter(Connection connection, ContentContext context) {
        this.connection = connection;
        this.context = context;
    }

    final void saveItem(
        Guard _item,
        String _userId,
        Locale _locale,
        SignatureContext _signature
    )
        throws SQLException {
        // the statement text depends on the item kind
        StringBuilder _sql = new StringBuilder();
        if (_item.getKind().equalsIgnoreCase("")) {
            _sql
                .append(decode(11922, 6543))
                .append(decode(11924, 4778));

            if (_item.getScore() != null) {
                _sql.append(
                    decode(11913, 15201)
                );
            }

            _sql
                .append(decode(11905, -19314))
                .append(decode(11932, 19470));
        } else {
            _sql
                .append(decode(11926, -22141))
                .append(decode(11929, -29279))
                .append(decode(11919, -15356))
                .append(decode(11928, -26310));
        }

        DateFunction _dateFunction = new DateFunction(
            this,
            _locale
        );
        String _dateText = EKPDate.showDate(
            Clock.now(),
            true,
            _locale,
            _dateFunction
        );

        PreparedStatement _statement = connection.prepareStatement(
            _sql.toString()
        );
        try {
            StringBuilder _searchText = new StringBuilder(_item.getId())
                .append("")
                .append(_userId)
                .append("")
                .append(_item.getTitle());
            if (_searchText.length() > 1000) {
                _searchText.setLength(1000);
            }

            QuestionTypes _questionType = QuestionTypes.fromCode(
                _item.getTypeCode()
            );

            // how many of the three optional user/date column pairs are filled
            int _ratingLevel = 0;
            switch (_questionType) {
                case SCORE_RATING_DECIMAL:
                    _ratingLevel = 1;
                    break;
                case SCORE_RATING_POINT:
                    _ratingLevel = 2;
                    break;
                case SCORE_RATING_OCCURRENCE:
                    _ratingLevel = 3;
                    break;
            }

            int _index = 0;
            if (!_item.getKind().equalsIgnoreCase("")) {
                _index++;
                _statement.setString(_index, _item.getId());
            }
            _index++;

            _statement.setInt(
                _index,
                _item.getPosition()
            );

            if (!_item.getKind().equalsIgnoreCase("")) {
                _index++;
                _statement.setFloat(
                    _index,
                    _item.getWeight()
                );
            }

            _index++;
            _statement.setString(_index, _userId);
            _index++;

            _statement.setInt(
                _index,
                2
            );

            _index++;
            _statement.setString(
                _index,
                _searchText.toString().toLowerCase()
            );
            _index++;

            _statement.setInt(
                _index,
                _questionType.getCode()
            );

            _index++;
            _statement.setInt(
                _index,
                _item.getStatus()
            );

            if (_ratingLevel < 1) {
                _index++;
                _statement.setNull(
                    _index,
                    Types.VARCHAR
                );
            } else if (_item.getDescription() == null) {
                _index++;
                _statement.setString(
                    _index,
                    _userId
                );
            } else {
                _index++;
                _statement.setString(
                    _index,
                    _item.getDescription()
                );
            }

            if (_ratingLevel < 2) {
                _index++;
                _statement.setNull(
                    _index,
                    Types.VARCHAR
                );
            } else if (_item.getAltId() == null) {
                _index++;
                _statement.setString(
                    _index,
                    _userId
                );
            } else {
                _index++;
                _statement.setString(
                    _index,
                    _item.getAltId()
                );
            }

            if (_ratingLevel < 3) {
                _index++;
                _statement.setNull(
                    _index,
                    Types.VARCHAR
                );
            } else if (_item.getReviewer() == null) {
                _index++;
                _statement.setString(
                    _index,
                    _userId
                );
            } else {
                _index++;
                _statement.setString(
                    _index,
                    _item.getReviewer()
                );
            }

            if (_item.getScore() != null) {
                _index++;
                _statement.setFloat(
                    _index,
                    _item.getScore()
                );
            }

            _index++;
            _statement.setString(
                _index,
                _item.getHint()
            );
            _index++;

            _statement.setInt(
                _index,
                _item.getSubtype()
            );

            _index++;
            _statement.setString(
                _index,
                _item.getUnit()
            );

            if (_ratingLevel >= 1) {
                _index++;
                _statement.setString(
                    _index,
                    _dateText
                );
            } else {
                _index++;
                _statement.setNull(
                    _index,
                    Types.VARCHAR
                );
            }

            if (_ratingLevel >= 2) {
                _index++;
                _statement.setString(
                    _index,
                    _dateText
                );
            } else {
                _index++;
                _statement.setNull(
                    _index,
                    Types.VARCHAR
                );
            }

            if (_ratingLevel >= 3) {
                _index++;
                _statement.setString(
                    _index,
                    _dateText
                );
            } else {
                _index++;
                _statement.setNull(
                    _index,
                    Types.VARCHAR
                );
            }

            if (_item.getDate() != null) {
                _index++;
                _statement.setTimestamp(
                    _index,
                    new Timestamp(
                        _item.getDate().getTimeInMillis()
                    )
                );
            } else {
                _index++;
                _statement.setNull(
                    _index,
                    Types.DATE
                );
            }

            if (_item.getKind().equalsIgnoreCase("")) {
                _index++;
                _statement.setString(
                    _index,
                    _signature.getLastUpdatedByUid()
                );
                _index++;

                _statement.setTimestamp(
                    _index,
                    _signature.getLastUpdatedDate()
                );

                _index++;
                _statement.setString(
                    _index,
                    _signature.getUpdateMeaning()
                );
                _index++;

                _statement.setString(
                    _index,
                    _signature.getUpdaterLegalName()
                );

                _index++;
                _statement.setString(
                    _index,
                    _item.getId()
                );
            }

            if (_item.getKind().equalsIgnoreCase("")) {
                _index++;
                _statement.setInt(
                    _index,
                    _item.getOwnerId()
                );

                _index++;
                _statement.setString(
                    _index,
                    _signature.getLastUpdatedByUid()
                );

                _index++;
                _statement.setTimestamp(
                    _index,
                    _signature.getLastUpdatedDate()
                );

                _index++;
                _statement.setString(
                    _index,
                    _signature.getUpdateMeaning()
                );

                _index++;
                _statement.setString(
                    _index,
                    _signature.getUpdaterLegalName()
                );

                _index++;
                _statement.setString(
                    _index,
                    _signature.getLastUpdatedByUid()
                );

                _index++;
                _statement.setTimestamp(
                    _index,
                    _signature.getLastUpdatedDate()
                );
            }
            _statement.executeUpdate();

            new com.lorlator.dao.metadata.MetaStore(
                connection
            ).save(
                _item.getGroupId(),
                _item.getId(),
                context,
                _signature
            );
        } finally {
            _statement.close();
        }

        int[] _linkIds = _item.getLinkIds();
        if (_linkIds != null && _linkIds.length > 0) {
            ItemLinker.replaceLinks(
                connection,
                _item.getId(),
                _linkIds
            );
        }
    }

    final void saveAll(
        Guard _item,
        SignatureContext _signature
    ) {
        if (_item.getKind().equalsIgnoreCase("")) {
            storeDetails(
                _item.getId(),
                _item.getPosition(),
                _item.getFilters(),
                connection,
                _signature
            );
            return;
        }
        if (_item.getKind().equalsIgnoreCase("")) {
            updateDetails(
                _item.getId(),
                _item.getPosition(),
                _item.getFilters(),
                connection,
                _signature
            );
        }
    }

    final void saveParts(
        Guard _item,
        Question _question,
        List<Question> _questions,
        SignatureContext _signature
    )
        throws ServiceException2 {
        boolean _isEdit = _item.getKind().equalsIgnoreCase("");

        PartRecord _record = _isEdit
            ? PartRecord.find(
                connection,
                _item.getId()
            )
            : new PartRecord();
        if (
            _item.isSet(
                decode(11927, -27107)
            ) ||
            !_isEdit
        ) {
            _record.setOrder(
                Integer.parseInt(
                    _item.getOrderText()
                )
            );
        }

        if (_item.isSet(decode(11920, -4022)) || !_isEdit) {
            _record.setTitle(_item.getTitle());
        }

        if (_item.isSet(decode(11906, 8879)) || !_isEdit) {
            _record.setTag(_item.getTag());
        }

        int _count = _record.getCount();

        fillChoices(
            _item,
            _isEdit,
            _record.getItems()
        );

        if (_item.isSet(decode(11909, 11543)) || !_isEdit) {
            _record.setRank(_item.getRank());
        }

        if (_item.isSet(decode(11914, -31797)) || !_isEdit) {
            _record.setLevel(_item.getLevel());
        }

        if (_item.isSet(decode(11933, 28710)) || !_isEdit) {
            _record.setFlag(
                _item.getFlag().equalsIgnoreCase("")
            );
        }

        if (_item.isSet(decode(11930, 18009)) || !_isEdit) {
            List<String> _texts = FluentIterable.from(
                _record.getItems()
            ).transform(
                Item2.TO_TEXT
            ).toList();
            _record.setCount(
                countNonBlank(_texts)
            );
        }

        if (_isEdit) {
            PartRecord.create(
                connection,
                context,
                _record,
                _item.getId(),
                _signature
            );
        } else {
            PartRecord.modify(
                connection,
                context,
                _record,
                _item.getId(),
                _signature
            );
        }

        IterationGuard _target = _question.iterationGuard();
        _target.setTitle(_record.getTitle());
        _target.setTag(_record.getTag());
        _target.setRank(_record.getRank());
        _target.setLevel(_record.getLevel());
        _target.setItems(_record.getItems());

        fillFields(
            _questions,
            _count,
            _item,
            _record.getItems(),
            Item2.TO_VALUE,
            QuestionColumn.VALUES
        );
    }

    // copies the entry texts into the matching value list of every given question
    private <T> void fillFields(
        List<Question> _questions,
        int _count,
        Guard _item,
        List<T> _entries,
        Function<T, String> _toText,
        QuestionColumn _column
    )
        throws ServiceException2 {
        if (_item.getKind().equalsIgnoreCase("")) {
            return;
        }
        if (_questions.isEmpty()) {
            return;
        }

        List<String> _values;
        if (_column == QuestionColumn.CHOICES) {
            _values = _item.getChoices();
        } else {
            _values = _item.getValues();
        }
        int _size = _values.size();

        if (_item.isFixedCount() && _size < _count) {
            throw new ServiceException2(
                decode(11916, 30172)
            );
        }

        for (Question _other : _questions) {
            List<ValueEntry> _valueEntries = _other
                .valueMap()
                .get(_column);
            int _position = 0;
            for (ValueEntry _entry : _valueEntries) {
                String _text = _entries.size() > _position
                    ? _toText.apply(
                        _entries.get(_position++)
                    )
                    : null;
                _entry.setValue(_text);
                _entry.setText(null);
            }
        }
    }

    final void saveRecord(
        Guard _item,
        Question _question,
        SignatureContext _signature
    ) {
        boolean _isEdit = _item.getKind().equalsIgnoreCase("");

        ConditionTypeMap _record = _isEdit
            ? ConditionTypeMap.find(
                connection,
                _item.getId()
            )
            : new ConditionTypeMap();
        if (
            _item.isSet(
                decode(11927, -27107)
            ) ||
            !_isEdit
        ) {
            _record.setOrder(
                Integer.parseInt(
                    _item.getOrderText()
                )
            );
        }

        if (_item.isSet(decode(11920, -4022)) || !_isEdit) {
            _record.setTitle(_item.getTitle());
        }

        if (_item.isSet(decode(11906, 8879)) || !_isEdit) {
            _record.setTag(_item.getTag());
        }

        if (_item.isSet(decode(11909, 11543)) || !_isEdit) {
            _record.setRank(_item.getRank());
        }

        if (_item.isSet(decode(11914, -31797)) || !_isEdit) {
            _record.setLevel(_item.getLevel());
        }

        if (_isEdit) {
            ConditionTypeMap.create(
                connection,
                _record,
                _item.getId(),
                _signature
            );
        } else {
            ConditionTypeMap.modify(
                connection,
                _record,
                _item.getId(),
                _signature
            );
        }

        Goal _target = _question.goal();
        _target.setTitle(_record.getTitle());
        _target.setTag(_record.getTag());
        _target.setRank(_record.getRank());
        _target.setLevel(_record.getLevel());
    }

    final void saveGroup(
        Guard _item,
        Question _question,
        SignatureContext _signature
    ) {
        boolean _isEdit = _item.getKind().equalsIgnoreCase("");

        List<String> _leftValues = _item.getValues();
        String[] _rightValues = _item.getPairs();
        TaskSource _source = _isEdit
            ? TaskSource.find(
                connection,
                _item.getId()
            )
            : new TaskSource();
        if (!_isEdit || _item.isSet(decode(11920, -4022))) {
            _source.setTitle(_item.getTitle());
        }

        if (!_isEdit || _item.isSet(decode(11906, 8879))) {
            _source.setTag(_item.getTag());
        }

        // fields are numbered left, right, left, right, ...
        for (
            int _field = 0, _slot = 0;
            _field < TaskSource.SLOT_COUNT * 2;
            ++_field, ++_slot
        ) {
            if (
                !_isEdit ||
                _item.isSet(
                    decode(11907, -28506) + (_field + 1)
                )
            ) {
                _source.getLeftValues()[_slot] = _leftValues.get(
                    _slot
                );
            }
            ++_field;
            if (
                !_isEdit ||
                _item.isSet(
                    decode(11907, -28506) + (_field + 1)
                )
            ) {
                _source.getRightValues()[_slot] = _rightValues[_slot];
            }
        }

        if (!_isEdit || _item.isSet(decode(11909, 11543))) {
            _source.setRank(_item.getRank());
        }

        if (!_isEdit || _item.isSet(decode(11914, -31797))) {
            _source.setLevel(_item.getLevel());
        }

        if (!_isEdit || _item.isSet(decode(11930, 18009))) {
            List<String> _texts = Lists.newArrayList(
                _source.getLeftValues()
            );
            _source.setCount(
                countNonBlank(_texts)
            );
        }

        if (_isEdit) {
            TaskSource.create(
                connection,
                _source,
                _item.getId(),
                _signature
            );
        } else {
            TaskSource.modify(
                connection,
                _source,
                _item.getId(),
                _signature
            );
        }

        ChoiceData _target = _question.choiceData();
        _target.setTitle(_source.getTitle());
        _target.setTag(_source.getTag());
        _target.setRank(_source.getRank());
        _target.setLevel(_source.getLevel());
        _target.setLeftList(
            _leftValues.toArray(
                new String[_leftValues.size()]
            )
        );
        _target.setRightList(_rightValues);
    }

    final void saveDetail(
        Guard _item,
        Question _question,
        SignatureContext _signature
    ) {
        boolean _isEdit = _item.getKind().equalsIgnoreCase("");

        com.lorlator.dao.appl.quiz.question.DetailRecord _record = _isEdit
            ? com.lorlator.dao.appl.quiz.question.DetailRecord.find(
                connection,
                _item.getId()
            )
            : new com.lorlator.dao.appl.quiz.question.DetailRecord();
        if (!_isEdit || _item.isSet(decode(11920, -4022))) {
            _record.setTitle(_item.getTitle());
        }

        if (!_isEdit || _item.isSet(decode(11906, 8879))) {
            _record.setTag(_item.getTag());
        }

        if (!_isEdit || _item.isSet(decode(11909, 11543))) {
            _record.setRank(_item.getRank());
        }

        if (!_isEdit || _item.isSet(decode(11914, -31797))) {
            _record.setLevel(_item.getLevel());
        }

        if (_isEdit) {
            com.lorlator.dao.appl.quiz.question.DetailRecord.create(
                connection,
                _record,
                _item.getId(),
                _signature
            );
        } else {
            com.lorlator.dao.appl.quiz.question.DetailRecord.modify(
                connection,
                _record,
                _item.getId(),
                _signature
            );
        }

        DetailData _target = _question.detailData();
        _target.setTitle(_record.getTitle());
        _target.setTag(_record.getTag());
        _target.setRank(_record.getRank());
        _target.setLevel(_record.getLevel());
    }

    final void saveSummary(
        Guard _item,
        Question _question,
        SignatureContext _signature
    ) {
        boolean _isEdit = _item.getKind().equalsIgnoreCase("");
        com.lorlator.dao.appl.quiz.question.ScoreRecord _record = _isEdit
            ? com.lorlator.dao.appl.quiz.question.ScoreRecord.find(
                connection,
                _item.getId()
            )
            : new com.lorlator.dao.appl.quiz.question.ScoreRecord();
        _record.setIndex(0);
        if (!_isEdit || _item.isSet(decode(11920, -4022))) {
            _record.setTitle(_item.getTitle());
        }

        if (
            !_isEdit ||
            _item.isSet(
                decode(11927, -27107)
            )
        ) {
            _record.setNumber(_item.getOrderText());
        }

        if (!_isEdit || _item.isSet(decode(11906, 8879))) {
            _record.setTag(_item.getTag());
        }

        if (!_isEdit || _item.isSet(decode(11909, 11543))) {
            _record.setRank(_item.getRank());
        }

        if (!_isEdit || _item.isSet(decode(11914, -31797))) {
            _record.setLevel(_item.getLevel());
        }

        if (_isEdit) {
            com.lorlator.dao.appl.quiz.question.ScoreRecord.create(
                connection,
                _record,
                _item.getId(),
                _signature
            );
        } else {
            com.lorlator.dao.appl.quiz.question.ScoreRecord.modify(
                connection,
                _record,
                _item.getId(),
                _signature
            );
        }

        ScoreData _target = _question.scoreData();
        _target.setTitle(_record.getTitle());
        _target.setTag(_record.getTag());
        _target.setRank(_record.getRank());
        _target.setLevel(_record.getLevel());
        _target.setNumber(_record.getNumber());
    }

    final void saveNote(
        Guard _item,
        Question _question,
        SignatureContext _signature
    ) {
        boolean _isEdit = _item.getKind().equalsIgnoreCase("");

        String _prefix = _item.getPrefix();
        String _suffix = _item.getSuffix();
        int _order = (_item.getOrderText() == null)
            ? 0
            : Integer.parseInt(_item.getOrderText());
        NoteRecord _record = _isEdit
            ? NoteRecord.find(
                connection,
                _item.getId()
            )
            : new NoteRecord();
        if (!_isEdit || _item.isSet(decode(11920, -4022))) {
            _record.setTitle(_item.getTitle());
        }

        if (!_isEdit || _item.isSet(decode(11925, 23950))) {
            _record.setPrefix(_prefix);
        }

        if (!_isEdit || _item.isSet(decode(11934, 26972))) {
            _record.setSuffix(_suffix);
        }

        if (!_isEdit || _item.isSet(decode(11906, 8879))) {
            _record.setTag(_item.getTag());
        }

        if (!_isEdit || _item.isSet(decode(11909, 11543))) {
            _record.setRank(_item.getRank());
        }

        if (!_isEdit || _item.isSet(decode(11914, -31797))) {
            _record.setLevel(_item.getLevel());
        }

        if (
            !_isEdit ||
            _item.isSet(
                decode(11927, -27107)
            )
        ) {
            _record.setOrder(_order);
        }

        if (_isEdit) {
            NoteRecord.create(
                connection,
                _record,
                _item.getId(),
                _signature
            );
        } else {
            NoteRecord.modify(
                connection,
                _record,
                _item.getId(),
                _signature
            );
        }

        NoteData _target = _question.noteData();
        _target.setTitle(_record.getTitle());
        _target.setTag(_record.getTag());
        _target.setRank(_record.getRank());
        _target.setLevel(_record.getLevel());
        _target.setPrefix(_prefix);
        _target.setSuffix(_suffix);
    }

    final void saveChildren(
        Guard _item,
        Question _question,
        List<Question> _questions,
        SignatureContext _signature
    )
        throws ServiceException2 {
        boolean _isEdit = _item.getKind().equalsIgnoreCase("");
        String _empty = "";

        PostAction _action = _isEdit
            ? PostAction.find(
                connection,
                _item.getId()
            )
            : new PostAction();
        if (
            !_isEdit ||
            _item.isSet(
                decode(11927, -27107)
            )
        ) {
            _action.setFormat(
                ScoreFormat.parse(_item.getOrderText())
            );
        }

        if (!_isEdit || _item.isSet(decode(11933, 28710))) {
            _action.setFlag(
                _item.getFlag().equalsIgnoreCase("")
            );
        }

        _action.setEnabled(
            _empty.equalsIgnoreCase("")
        );

        if (!_isEdit || _item.isSet(decode(11920, -4022))) {
            _action.setTitle(_item.getTitle());
        }

        if (!_isEdit || _item.isSet(decode(11906, 8879))) {
            _action.setTag(_item.getTag());
        }

        fillChoices(
            _item,
            _isEdit,
            _action.getItems()
        );

        if (!_isEdit || _item.isSet(decode(11909, 11543))) {
            _action.setRank(_item.getRank());
        }

        if (!_isEdit || _item.isSet(decode(11914, -31797))) {
            _action.setLevel(_item.getLevel());
        }

        int _count = _action.getCount();

        if (_item.isSet(decode(11930, 18009)) || !_isEdit) {
            List<String> _texts = FluentIterable.from(
                _action.getItems()
            ).transform(
                Item2.TO_TEXT
            ).toList();
            _action.setCount(
                countNonBlank(_texts)
            );
        }

        if (_item.getKind().equalsIgnoreCase("")) {
            PostAction.create(
                connection,
                context,
                _action,
                _item.getId(),
                _signature
            );
        } else {
            PostAction.modify(
                connection,
                context,
                _action,
                _item.getId(),
                _signature
            );
        }

        QuestionData _target = _question.questionData();
        _target.setTitle(_action.getTitle());
        _target.setTag(_action.getTag());
        _target.setRank(_action.getRank());
        _target.setLevel(_action.getLevel());
        _target.setItems(_action.getItems());

        fillFields(
            _questions,
            _count,
            _item,
            _action.getItems(),
            Item2.TO_VALUE,
            QuestionColumn.VALUES
        );
    }

    private void fillChoices(
        Guard _item,
        boolean _isEdit,
        List<Item2> _items
    ) {
        if (_isEdit && !_item.isFixedCount()) {
            return;
        }
        List<String> _values = _item.getValues();
        _items.clear();
        for (
            int _position = 0;
            _position < _values.size();
            _position++
        ) {
            String _value = _values.get(_position);
            _items.add(new Item2(_value));
        }
    }

    final void saveQuestion(
        Guard _item,
        Question _question,
        List<Question> _questions,
        SignatureContext _signature
    )
        throws SQLException, ServiceException2 {
        boolean _isGrouped = _item.isGrouped();

        String _prefix = _item.getPrefix();
        String _suffix = _item.getSuffix();
        String _left = _item.getLeft();
        String _right = _item.getRight();
        String _bottom = _item.getBottom();

        GradingItem _grading = _isGrouped
            ? GradingItem.find(
                connection,
                _item.getId()
            )
            : new GradingItem(
                _item.getTitle(),
                _prefix,
                _suffix,
                Integer.parseInt(
                    _item.getOrderText()
                ),
                _left,
                _right,
                _bottom,
                _item.getChoices(),
                _item.getTag(),
                _item.getRank(),
                _item.getLevel()
            );

        int _count = _grading.getCount();

        if (_isGrouped && _item.isSet(decode(11920, -4022))) {
            _grading.setTitle(_item.getTitle());
        }

        if (
            _isGrouped &&
            _item.isSet(decode(11925, 23950))
        ) {
            _grading.setPrefix(_prefix);
        }

        if (
            _isGrouped &&
            _item.isSet(decode(11934, 26972))
        ) {
            _grading.setSuffix(_suffix);
        }

        if (
            _isGrouped &&
            _item.isSet(
                decode(11927, -27107)
            )
        ) {
            _grading.setOrder(
                Integer.parseInt(
                    _item.getOrderText()
                )
            );
        }

        if (
            _isGrouped &&
            _item.isSet(decode(11912, 32360))
        ) {
            _grading.setLeft(_left);
        }

        if (
            _isGrouped &&
            _item.isSet(decode(11921, -2768))
        ) {
            _grading.setRight(_right);
        }

        if (
            _isGrouped &&
            _item.isSet(decode(11917, -28667))
        ) {
            _grading.setBottom(_bottom);
        }

        // choice fields are numbered after the first five fields
        for (
            int _slot = 0;
            _slot < 10;
            _slot++
        ) {
            if (
                !_isGrouped ||
                !_item.isSet(
                    decode(11907, -28506) + (_slot + 1 + 5)
                )
            ) {
                continue;
            }
            if (_grading.getItems().size() > _slot) {
                _grading
                    .getItems()
                    .set(
                        _slot,
                        new ChoiceItem(
                            _item.getValues().get(_slot)
                        )
                    );
            } else {
                _grading
                    .getItems()
                    .add(
                        new ChoiceItem(
                            _item.getValues().get(_slot)
                        )
                    );
            }
        }

        if (_isGrouped && _item.isSet(decode(11906, 8879))) {
            _grading.setTag(_item.getTag());
        }

        if (_isGrouped && _item.isSet(decode(11909, 11543))) {
            _grading.setRank(_item.getRank());
        }

        if (_isGrouped && _item.isSet(decode(11914, -31797))) {
            _grading.setLevel(_item.getLevel());
        }

        if (_isGrouped) {
            _grading.modify(
                connection,
                context,
                _item.getId(),
                _signature
            );
        } else {
            _grading.create(
                connection,
                context,
                _item.getId(),
                _signature
            );
        }

        GoalItem _target = _question.goalItem();
        _target.setLabel(_grading.getLabel());
        _target.setValue(_grading.getValue());
        _target.setTheme(_grading.getTheme());
        _target.setKind(_grading.getKind());
        _target.setPrefix(_prefix);
        _target.setSuffix(_suffix);
        _target.setLeft(_left);
        _target.setRight(_right);
        _target.setBottom(_bottom);
        _target.setItems(_grading.getItems());

        fillFields(
            _questions,
            _count,
            _item,
            _grading.getItems(),
            ChoiceItem.TO_TEXT,
            QuestionColumn.CHOICES
        );
    }

    private final int countNonBlank(
        List<String> _texts
    ) {
        int _count = 0;
        for (
            int _position = 0, _size = _texts.size();
            _position < _size;
            _position++
        ) {
            if (
                _texts.get(_position) != null &&
                _texts.get(_position).trim().length() > 0
            ) {
                _count++;
            }
        }
        return _count;
    }

    public static final boolean exists(
        Connection _connection,
        String _id
    ) {
        String _statementText = decode(11915, 29811);
        BooleanQuery2 _query = new BooleanQuery2(
            decode(11918, -26193),
            _statementText,
            new StringParam(_id)
        );
        Boolean _result = _query.execute(
            _connection,
            BooleanResultType.RESULT
        );
        return _result.booleanValue();
    }

    public static final int insert(
        Connection _connection,
        int _poolId,
        String _id,
        String _userId,
        ContentContext _context
    ) {
        String _statementText = decode(11923, -3671);
        BooleanQuery2 _query = new BooleanQuery2(
            decode(11904, 22466),
            _statementText,
            new StringParam(_id),
            new IntParam(_poolId)
        );
        InsertAction _action = new InsertAction(
            _context,
            _connection,
            _poolId,
            _id,
            _userId
        );
        Integer _result = _query.execute(
            _connection,
            _action
        );
        return _result;
    }

    private static final void removeRecordAndMeta(
        Connection _connection,
        int _poolId,
        int _position,
        String _id,
        String _userId
    ) {
        String _statementText = decode(11935, 15154);
        BooleanQuery2 _query = new BooleanQuery2(
            decode(11931, 15244),
            _statementText,
            new IntParam(_poolId),
            new IntParam(_position),
            new StringParam(_id)
        );
        _query.execute(_connection);

        PermissionManager.revoke(
            _connection,
            PermissionManager.lookupId(
                ObjectType.QUESTION_POOL.code(),
                _poolId
            ),
            ObjectType.QUESTION_POOL,
            _userId
        );
    }

    private static void storeDetails(
        String _id,
        int _position,
        ItemDetails _details,
        Connection _connection,
        SignatureContext _signature
    ) {
        com.lorlator.dao.metadata.DetailStore _store = new com.lorlator.dao.metadata.DetailStore(
            _connection
        );

        _store.reset(_id, _position, _signature);
        _store.store(
            _id,
            _details,
            _signature
        );
    }

    private static void updateDetails(
        String _id,
        int _position,
        ItemDetails _details,
        Connection _connection,
        SignatureContext _signature
    ) {
        ItemDetails _existing = new com.lorlator.dao.metadata.DetailStore(
            _connection
        ).fetch(_id);

        String _line1 = _details.getLine1() == null
            ? _existing.getLine1()
            : _details.getLine1();
        String _line2 = _details.getLine2() == null
            ? _existing.getLine2()
            : _details.getLine2();
        String _line3 = _details.getLine3() == null
            ? _existing.getLine3()
            : _details.getLine3();
        String _line4 = _details.getLine4() == null
            ? _existing.getLine4()
            : _details.getLine4();

        ItemDetails _merged = new ItemDetails(
            _line1,
            _line2,
            _line3,
            _line4
        );
        com.lorlator.dao.metadata.DetailStore _store = new com.lorlator.dao.metadata.DetailStore(
            _connection
        );
        _store.reset(_id, _position, _signature);
        _store.replace(
            _id,
            _merged,
            _signature
        );
    }

    static void deleteRecord(
        Connection _connection,
        int _poolId,
        int _position,
        String _id,
        String _userId
    ) {
        removeRecordAndMeta(
            _connection,
            _poolId,
            _position,
            _id,
            _userId
        );
    }

    // second decoding stage; the result is cached per slot
    private static String decode(
        int _idx,
        int _mask
    ) {
        int _slot = (_idx ^ 0x2E99) & 0xFFFF;
        String _cached = decodeCache[_slot];
        if (_cached == null) {
            char[] _buf = decodedStrings[_slot].toCharArray();
            int _base;
            switch (_buf[0] & 0xFF) {
                case 0: _base = 113; break;
                case 1: _base = 132; break;
                case 2: _base = 164; break;
                case 3: _base = 37; break;
                case 4: _base = 107; break;
                case 5: _base = 2; break;
                case 6: _base = 208; break;
                case 7: _base = 33; break;
                case 8: _base = 195; break;
                case 9: _base = 21; break;
                case 10: _base = 155; break;
                case 11: _base = 245; break;
                case 12: _base = 142; break;
                case 13: _base = 55; break;
                case 14: _base = 58; break;
                case 15: _base = 237; break;
                case 16: _base = 19; break;
                case 17: _base = 167; break;
                case 18: _base = 53; break;
                case 19: _base = 8; break;
                case 20: _base = 0; break;
                case 21: _base = 131; break;
                case 22: _base = 109; break;
                case 23: _base = 156; break;
                case 24: _base = 141; break;
                case 25: _base = 218; break;
                case 26: _base = 120; break;
                case 27: _base = 61; break;
                case 28: _base = 143; break;
                case 29: _base = 105; break;
                case 30: _base = 48; break;
                case 31: _base = 56; break;
                case 32: _base = 43; break;
                case 33: _base = 74; break;
                case 34: _base = 85; break;
                case 35: _base = 91; break;
                case 36: _base = 228; break;
                case 37: _base = 253; break;
                case 38: _base = 114; break;
                case 39: _base = 242; break;
                case 40: _base = 249; break;
                case 41: _base = 168; break;
                case 42: _base = 116; break;
                case 43: _base = 214; break;
                case 44: _base = 188; break;
                case 45: _base = 79; break;
                case 46: _base = 194; break;
                case 47: _base = 52; break;
                case 48: _base = 139; break;
                case 49: _base = 17; break;
                case 50: _base = 72; break;
                case 51: _base = 20; break;
                case 52: _base = 196; break;
                case 53: _base = 63; break;
                case 54: _base = 32; break;
                case 55: _base = 50; break;
                case 56: _base = 36; break;
                case 57: _base = 92; break;
                case 58: _base = 163; break;
                case 59: _base = 69; break;
                case 60: _base = 227; break;
                case 61: _base = 198; break;
                case 62: _base = 123; break;
                case 63: _base = 197; break;
                case 64: _base = 65; break;
                case 65: _base = 202; break;
                case 66: _base = 162; break;
                case 67: _base = 81; break;
                case 68: _base = 102; break;
                case 69: _base = 93; break;
                case 70: _base = 103; break;
                case 71: _base = 73; break;
                case 72: _base = 206; break;
                case 73: _base = 180; break;
                case 74: _base = 144; break;
                case 75: _base = 59; break;
                case 76: _base = 6; break;
                case 77: _base = 207; break;
                case 78: _base = 135; break;
                case 79: _base = 199; break;
                case 80: _base = 31; break;
                case 81: _base = 238; break;
                case 82: _base = 220; break;
                case 83: _base = 13; break;
                case 84: _base = 129; break;
                case 85: _base = 200; break;
                case 86: _base = 27; break;
                case 87: _base = 252; break;
                case 88: _base = 100; break;
                case 89: _base = 224; break;
                case 90: _base = 101; break;
                case 91: _base = 140; break;
                case 92: _base = 45; break;
                case 93: _base = 80; break;
                case 94: _base = 76; break;
                case 95: _base = 225; break;
                case 96: _base = 119; break;
                case 97: _base = 125; break;
                case 98: _base = 98; break;
                case 99: _base = 67; break;
                case 100: _base = 62; break;
                case 101: _base = 111; break;
                case 102: _base = 15; break;
                case 103: _base = 192; break;
                case 104: _base = 68; break;
                case 105: _base = 154; break;
                case 106: _base = 128; break;
                case 107: _base = 246; break;
                case 108: _base = 1; break;
                case 109: _base = 179; break;
                case 110: _base = 232; break;
                case 111: _base = 186; break;
                case 112: _base = 84; break;
                case 113: _base = 70; break;
                case 114: _base = 165; break;
                case 115: _base = 219; break;
                case 116: _base = 171; break;
                case 117: _base = 86; break;
                case 118: _base = 233; break;
                case 119: _base = 75; break;
                case 120: _base = 41; break;
                case 121: _base = 78; break;
                case 122: _base = 7; break;
                case 123: _base = 204; break;
                case 124: _base = 137; break;
                case 125: _base = 64; break;
                case 126: _base = 146; break;
                case 127: _base = 108; break;
                case 128: _base = 190; break;
                case 129: _base = 134; break;
                case 130: _base = 229; break;
                case 131: _base = 95; break;
                case 132: _base = 30; break;
                case 133: _base = 247; break;
                case 134: _base = 175; break;
                case 135: _base = 183; break;
                case 136: _base = 122; break;
                case 137: _base = 130; break;
                case 138: _base = 94; break;
                case 139: _base = 152; break;
                case 140: _base = 83; break;
                case 141: _base = 145; break;
                case 142: _base = 176; break;
                case 143: _base = 60; break;
                case 144: _base = 203; break;
                case 145: _base = 46; break;
                case 146: _base = 44; break;
                case 147: _base = 88; break;
                case 148: _base = 4; break;
                case 149: _base = 185; break;
                case 150: _base = 57; break;
                case 151: _base = 157; break;
                case 152: _base = 205; break;
                case 153: _base = 66; break;
                case 154: _base = 82; break;
                case 155: _base = 211; break;
                case 156: _base = 110; break;
                case 157: _base = 5; break;
                case 158: _base = 118; break;
                case 159: _base = 29; break;
                case 160: _base = 231; break;
                case 161: _base = 239; break;
                case 162: _base = 151; break;
                case 163: _base = 147; break;
                case 164: _base = 159; break;
                case 165: _base = 51; break;
                case 166: _base = 181; break;
                case 167: _base = 9; break;
                case 168: _base = 184; break;
                case 169: _base = 12; break;
                case 170: _base = 25; break;
                case 171: _base = 234; break;
                case 172: _base = 189; break;
                case 173: _base = 49; break;
                case 174: _base = 77; break;
                case 175: _base = 16; break;
                case 176: _base = 96; break;
                case 177: _base = 201; break;
                case 178: _base = 235; break;
                case 179: _base = 138; break;
                case 180: _base = 34; break;
                case 181: _base = 126; break;
                case 182: _base = 90; break;
                case 183: _base = 136; break;
                case 184: _base = 166; break;
                case 185: _base = 121; break;
                case 186: _base = 35; break;
                case 187: _base = 226; break;
                case 188: _base = 170; break;
                case 189: _base = 236; break;
                case 190: _base = 89; break;
                case 191: _base = 213; break;
                case 192: _base = 250; break;
                case 193: _base = 149; break;
                case 194: _base = 209; break;
                case 195: _base = 254; break;
                case 196: _base = 99; break;
                case 197: _base = 104; break;
                case 198: _base = 240; break;
                case 199: _base = 40; break;
                case 200: _base = 215; break;
                case 201: _base = 172; break;
                case 202: _base = 115; break;
                case 203: _base = 87; break;
                case 204: _base = 124; break;
                case 205: _base = 161; break;
                case 206: _base = 182; break;
                case 207: _base = 169; break;
                case 208: _base = 38; break;
                case 209: _base = 212; break;
                case 210: _base = 243; break;
                case 211: _base = 248; break;
                case 212: _base = 23; break;
                case 213: _base = 28; break;
                case 214: _base = 241; break;
                case 215: _base = 193; break;
                case 216: _base = 97; break;
                case 217: _base = 230; break;
                case 218: _base = 47; break;
                case 219: _base = 187; break;
                case 220: _base = 150; break;
                case 221: _base = 223; break;
                case 222: _base = 217; break;
                case 223: _base = 127; break;
                case 224: _base = 160; break;
                case 225: _base = 191; break;
                case 226: _base = 251; break;
                case 227: _base = 255; break;
                case 228: _base = 222; break;
                case 229: _base = 173; break;
                case 230: _base = 221; break;
                case 231: _base = 26; break;
                case 232: _base = 148; break;
                case 233: _base = 178; break;
                case 234: _base = 177; break;
                case 235: _base = 158; break;
                case 236: _base = 11; break;
                case 237: _base = 153; break;
                case 238: _base = 54; break;
                case 239: _base = 133; break;
                case 240: _base = 117; break;
                case 241: _base = 210; break;
                case 242: _base = 244; break;
                case 243: _base = 216; break;
                case 244: _base = 112; break;
                case 245: _base = 24; break;
                case 246: _base = 39; break;
                case 247: _base = 106; break;
                case 248: _base = 3; break;
                case 249: _base = 174; break;
                case 250: _base = 22; break;
                case 251: _base = 71; break;
                case 252: _base = 14; break;
                case 253: _base = 18; break;
                case 254: _base = 42; break;
                default: _base = 10;
            }
            int _la = (_mask & 0xFF) - _base;
            if (_la < 0) _la += 256;
            int _lb = ((_mask & 0xFFFF) >>> 8) - _base;
            if (_lb < 0) _lb += 256;
            for (
                int _pos = 0;
                _pos < _buf.length;
                _pos++
            ) {
                if (_pos % 2 == 0) {
                    _buf[_pos] ^= _la;
                    int _r = ((_la >>> 3) | (_la << 5)) & 0xFF;
                    _la = (_r ^ (_buf[_pos] & 0xFF)) & 0xFF;
                } else {
                    _buf[_pos] ^= _lb;
                    int _r = ((_lb >>> 3) | (_lb << 5)) & 0xFF;
                    _lb = (_r ^ (_buf[_pos] & 0xFF)) & 0xFF;
                }
            }
            _cached = new String(_buf).intern();
            decodeCache[_slot] = _cached;
        }
        return _cached;
    }

    private static final String[] decodedStrings;

    // first decoding stage: two data blocks of length-prefixed segments, each with its own key
    static {
        String[] _bufs = new String[29];
        int _ix = 0;
        String _data = "";
        int _len = "".length();
        char _ch = 'p';
        int _km = 114;
        boolean _secondBlock = false;
        int _posOuter = -1;
        for (;;) {
            String _seg = _data.substring(
                ++_posOuter,
                _posOuter + _ch
            );
            char[] _buf = _seg.toCharArray();
            int _bPos = 0;
            do {
                int _base;
                switch (_bPos % 7) {
                    case 0: _base = 38; break;
                    case 1: _base = 196; break;
                    case 2: _base = 124; break;
                    case 3: _base = 117; break;
                    case 4: _base = 156; break;
                    case 5: _base = 2; break;
                    default: _base = 146;
                }
                _buf[_bPos] = (char) (
                    _buf[_bPos] ^ (_km ^ _base)
                );
                ++_bPos;
            } while (_bPos < _buf.length);
            _bufs[_ix++] = new String(_buf).intern();
            if ((_posOuter += _ch) < _len) {
                _ch = _data.charAt(_posOuter);
                continue;
            }
            if (_secondBlock) {
                break;
            }
            _data = "";
            _len = "".length();
            _ch = '\u0005';
            _posOuter = -1;
            _km = 158;
            _secondBlock = true;
        }
        decodedStrings = _bufs;
        decodeCache = new String[29];
    }

    private static final String[] decodeCache;

    public static final int DEFAULT_COUNT = 5;
}
